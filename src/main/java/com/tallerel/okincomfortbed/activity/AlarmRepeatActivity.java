/*
 * Lets the user choose the weekdays an alarm repeats on, kept as a bitmask shared through the App
 * object. onCreate reads the mask from App and builds seven items, Sunday to Saturday, whose
 * checked flag is bit i of the mask. Each tap flips both bit i and that item's flag, then sets bit
 * 7 to mark a change. onPause writes the mask back to App, so the choice is saved however the
 * screen is left.
 */
package com.tallerel.okincomfortbed.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.adapter.AlarmOptionAdapter;
import com.tallerel.okincomfortbed.adapter.InfoItemModel;
import com.tallerel.okincomfortbed.util.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 重复
 */
public class AlarmRepeatActivity extends AppCompatActivity {

    ImageButton backBtn;
    ListView repeatList;

    //周期
    List<InfoItemModel> days=new ArrayList<>();
    InfoItemModel sunDay;
    InfoItemModel monDay;
    InfoItemModel tuesDay;
    InfoItemModel wednesDay;
    InfoItemModel thursDay;
    InfoItemModel friDay;
    InfoItemModel saturDay;

    AlarmOptionAdapter adapter;

    /**
     * Bit i is day i of the list (0 = Sunday … 6 = Saturday) and bit 7 is the changed marker; for
     * example 5 (binary 101) means Sunday and Tuesday.
     */
    int repeat=0;
    boolean isBle=false;

    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=((App)getApplication());
        this.setContentView(R.layout.activity_alarm_repeat);
        String type=getIntent().getStringExtra("type");
        if(type!=null) {
            isBle = true;
        }

        backBtn=findViewById(R.id.alarm_repeat_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        repeat = app.getRepeat();
        repeatList=findViewById(R.id.alarm_repeat_list);
         sunDay=new InfoItemModel("SUNDAY","",(repeat&1)!=0);
         monDay=new InfoItemModel("MONDAY","",(repeat&2)!=0);
         tuesDay=new InfoItemModel("TUESDAY","",(repeat&4)!=0);
         wednesDay=new InfoItemModel("WEDNESDAY","",(repeat&8)!=0);
         thursDay=new InfoItemModel("THURSDAY","",(repeat&16)!=0);
         friDay=new InfoItemModel("FRIDAY","",(repeat&32)!=0);
         saturDay=new InfoItemModel("SATURDAY","",(repeat&64)!=0);

        // The order of adds must match the bit order, because onItemClick uses the list position i
        // as the bit index.
        days.add(sunDay);
        days.add(monDay);
        days.add(tuesDay);
        days.add(wednesDay);
        days.add(thursDay);
        days.add(friDay);
        days.add(saturDay);


        adapter=new AlarmOptionAdapter(this,days);
        repeatList.setAdapter(adapter);

        repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("233","重复值"+repeat);
                // canEdit serves as the checked flag. Trace: tapping Monday (i=1) when repeat is 5
                // sets it to 5|2 = 7, then to 7|128 = 135.
                if(days.get(i).isCanEdit()){
                    repeat&=~(1<<i);
                    days.get(i).setCanEdit(false);
                }else{
                    repeat|=1<<i;
                    days.get(i).setCanEdit(true);
                }
                // This runs on every tap, even when two taps cancel each other out, and nothing
                // here clears the bit again.
                repeat=repeat|(1<<7);//标记有改变
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onPause() {
        // Saving here rather than in the back handler also covers the system back key and any
        // other way of leaving the screen.
        app.setRepeat(repeat);
        super.onPause();
    }
}
