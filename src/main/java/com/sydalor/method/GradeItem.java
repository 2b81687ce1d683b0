/*
 * Compound row that inflates the knowledge-point layout into itself and fills its two text views:
 * a title, which falls back to 综合 when null or empty, and a summary of right answers, total and
 * rounded percentage.
 */
package com.sydalor.method;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;

public class GradeItem extends LinearLayout {
    private TextView item_name;
    private TextView item_score;

    public GradeItem(Context context) {
        super(context);
        initView(context);
    }

    public GradeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent and then added, so the layout becomes the single child of this
        // LinearLayout.
        View view = View.inflate(context, R.layout.view_knowledge, null);

        item_name = (TextView) view.findViewById(R.id.textView_knowledgePoint_name);
        item_score = (TextView) view.findViewById(R.id.textView_knowledgePoint_score);
        addView(view);
    }

    public void setTitle(String s){
        if (s != null && !s.isEmpty()){
            item_name.setText(s);
        }else {
            item_name.setText("综合");
        }

    }

    public void setDetails(int RightNum,int TotalNum){
        double r = Double.valueOf(RightNum);
        double t = Double.valueOf(TotalNum);
        // Computed in double and rounded to a whole percent: 7 of 9 gives 77.78, shown as 78%; a
        // TotalNum of 0 yields NaN or infinity rather than an exception.
        long rate = Math.round(r/t*100);
        String s = "答对" + RightNum + "题, 共" + TotalNum + "题, 正确率" + rate + "%";
        item_score.setText(s);
    }

}
