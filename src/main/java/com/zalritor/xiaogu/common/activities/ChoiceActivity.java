/*
 * Lets the user pick one of two entry points into MainActivity. The two icons come in a teacher
 * set or a student set, depending on MyApplication's isTeacher flag. Each tap starts MainActivity
 * with a "target" extra naming the chosen section, then closes this screen.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.ViewInject;

public class ChoiceActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_choiceclass)
    private ImageView iv_choiceclass;
    @ViewInject(R.id.iv_choicezixun)
    private ImageView iv_choicezixun;
    @Override
    public int getLayoutId() {
        return R.layout.activity_choice;
    }

    @Override
    public void init() {
        if (MyApplication.getInstance().isTeacher())
        {
            iv_choiceclass.setImageResource(R.mipmap.icon_choiseclass_teacher);
            iv_choicezixun.setImageResource(R.mipmap.icon_choisexuxun_teacher);
        }else
        {
            iv_choiceclass.setImageResource(R.mipmap.icon_choiseclass_student);
            iv_choicezixun.setImageResource(R.mipmap.icon_choisezixun_student);
        }

        iv_choiceclass.setOnClickListener(this);
        iv_choicezixun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both icons open the same activity; only the "target" extra ("class" or "zixun") tells
        // MainActivity which section to show.
        Intent intent = new Intent(this, MainActivity.class);
        switch (v.getId())
        {
            case R.id.iv_choiceclass:
                intent.putExtra("target","class");
                break;
            case R.id.iv_choicezixun:
                intent.putExtra("target","zixun");
                break;
            // Any other view id would start MainActivity with no "target" extra.
            default:
                break;

        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();

    }
}
