/*
 * Lets the user pick one wake-up action for the alarm from a single-choice list. onCreate reads
 * the current type from App, checks the matching item and remembers it in lastItem. A tap unchecks
 * lastItem, checks the tapped row and maps its position to an App alarm-type constant. onPause
 * writes that constant back to App. The list shows NONE, M1, M2 and MASSAGE in that order, which
 * is not the order the fields are declared in.
 */
package com.tallerel.okincomfortbed.activity;

import android.os.Bundle;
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
 * 唤醒方式
 */
public class AlarmWakeUpActivity extends AppCompatActivity {

    boolean isBle=false;
    ImageButton backBtn;
    ListView repeatList;
    List<InfoItemModel> types=new ArrayList<>();
    InfoItemModel noneType;
    InfoItemModel massageType;
    InfoItemModel m1Type;
    InfoItemModel m2Type;
    InfoItemModel lightType;
    InfoItemModel memoryType;
    /**
     * The item that is currently checked. It stays null when the stored type matches none of the
     * four cases, so the first tap then only checks a row.
     */
    InfoItemModel lastItem;
    AlarmOptionAdapter adapter;
    /**
     * The App alarm-type constant being edited; it reaches App only in onPause.
     */
    int type;

    App app=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alarm_wake_up);
        String t=getIntent().getStringExtra("type");
        if(t!=null){
            isBle=true;
        }

        app=((App)getApplication());
        backBtn=findViewById(R.id.alarm_wake_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        type=app.getAlarmType();
        repeatList=findViewById(R.id.alarm_wake_list);

        noneType=new InfoItemModel("NONE","",false);
        massageType=new InfoItemModel("MASSAGE","",false);
        m1Type=new InfoItemModel("M1","",false);
        m2Type=new InfoItemModel("M2","",false);

        // These add calls fix positions 0 to 3, and the switch in onItemClick relies on them.
        // Reordering the adds means changing that switch to match.
        types.add(noneType);
        types.add(m1Type);
        types.add(m2Type);
        types.add(massageType);

        // An unknown stored type falls to default, so no row starts checked.
        switch (type){
            case App.ALARM_TYPE_NONE:
                noneType.setCanEdit(true);
                lastItem=noneType;
                break;
            case App.ALARM_TYPE_MASSAGE:
                massageType.setCanEdit(true);
                lastItem=massageType;
                break;
            case App.ALARM_TYPE_M1:
                m1Type.setCanEdit(true);
                lastItem=m1Type;
                break;
            case App.ALARM_TYPE_M2:
                m2Type.setCanEdit(true);
                lastItem=m2Type;
                break;
            default:
                break;
        }

        adapter=new AlarmOptionAdapter(this,types);
        repeatList.setAdapter(adapter);

        repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // Clearing the previous row before checking the new one keeps at most one row
               // checked. Tapping the row that is already checked just checks it again.
               if(lastItem!=null){
                   lastItem.setCanEdit(false);
               }
               types.get(i).setCanEdit(true);
               lastItem=types.get(i);
               // Maps position to constant through the add order; for example, tapping the third
               // row (i=2) selects App.ALARM_TYPE_M2.
               switch (i){
                   case 0:
                       type=App.ALARM_TYPE_NONE;
                       break;
                   case 1:
                       type=App.ALARM_TYPE_M1;
                       break;
                   case 2:
                       type=App.ALARM_TYPE_M2;
                       break;
                   case 3:
                       type=App.ALARM_TYPE_MASSAGE;
                       break;
                   default:
                       break;
               }
               adapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    protected void onPause() {
        // Saved on pause, so leaving by either the back button or the system back key keeps the
        // choice.
        app.setAlarmType(type);
        super.onPause();
    }
}
