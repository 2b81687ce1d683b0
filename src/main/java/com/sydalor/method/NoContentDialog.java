/*
 * Shows a non-cancelable alert whose content is the dialog_update layout with the given hint and
 * one 确认 button. Pressing it dismisses the dialog and, when the constructor flag is set, finishes
 * the context as an Activity, so that flag needs an Activity context. Each showDialog call
 * inflates a new layout and creates a new dialog, replacing the stored references.
 */
package com.sydalor.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;

/*********
 * 无内容时弹出的dialog
 * */
public class NoContentDialog {
    private Context context;
    private Dialog dialog;
    private LayoutInflater inflater;
    private RelativeLayout dialogLayout;
    private boolean bCloseActivity = false;
    public NoContentDialog(Context context,boolean bClose) {
        super();
        this.context = context;
        this.bCloseActivity = bClose;

    }


    public void showDialog(String hint){
        //创建LayouInflater对象
        inflater = LayoutInflater.from(context);
        //把dialog_update这个xml布局转化成可视view对象
        dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_update, null);
        //初始化
        TextView tv_reminderContent = (TextView)dialogLayout.findViewById(R.id.textview_updata_dialog_reminder_content);
        //设置相关参数
        tv_reminderContent.setText(hint);

        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // show comes first so the AlertDialog builds its own window content before
        // getWindow().setContentView replaces it with the custom layout.
        dialog.show();
        //为Dialog设置View
        dialog.getWindow().setContentView(dialogLayout);
        //初始化
        Button btnOk = (Button)dialogLayout.findViewById(R.id.button_updata_Otherdialog_OK);
        //设置相关参数
        btnOk.setText("确认");
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //把dialog_update这个xml布局转化成可视view对象
                dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_update, null);
                dialog.dismiss();
                // The cast uses the constructor context; with bClose true and a non-Activity
                // context it throws ClassCastException.
                if(bCloseActivity){
                    ((Activity) context).finish();
                }
            }
        });
    }
}
