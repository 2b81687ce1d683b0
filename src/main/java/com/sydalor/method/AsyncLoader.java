/*
 * Abstract AsyncTask base that wraps background work in an indeterminate progress dialog:
 * onPreExecute shows it when showDialog is set, and onPostExecute or onCancelled dismiss it.
 * Backing out of the dialog cancels the task with interruption, which ends in onCancelled and the
 * same dismissal. Subclasses implement doInBackground and choose the message and visibility
 * through a constructor or setDialogOpen.
 */
package com.sydalor.method;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 异步加载 通用类 ：
 * <p/>
 * 执行前显示进度对话框，结束或取消时关闭。
 * 继承类的构造方法为当前类3种：
 * AsyncLoader(Context context)
 * AsyncLoader(Context context,String msg)
 * AsyncLoader(Context context,String msg,boolean isShow)
 */
public abstract class AsyncLoader<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    /***
     * 上下文
     */
    private Context mContext;

    /***
     * 打开的dialog的信息，不写为默认
     */
    private String mMessage;

    /***
     * 是否显示Dialog 默认显示
     */
    private boolean showDialog = true;

    /**
     * Built lazily by showProgressDialog and set back to null by dismissDialog, so each run gets a
     * new dialog.
     */
    public ProgressDialog dialog;

    public AsyncLoader(Context context) {
        this.mContext = context;
    }

    public AsyncLoader(Context context, String msg) {
        this(context);
        this.mContext = context;
        this.mMessage = msg;
    }

    public AsyncLoader(Context context, String msg, boolean isShow) {
        this(context, msg);
        this.mContext = context;
        this.mMessage = msg;
        this.showDialog = isShow;
    }

    /***
     * 设置是否打开dialog
     *
     * @param open
     */
    public void setDialogOpen(boolean open) {
        // Only read in onPreExecute, so it must be set before execute to affect that run.
        showDialog = open;
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

    /**
     * Subclasses overriding this or onCancelled must call super, or the dialog stays open.
     */
    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    /**
     * The dialog cancels on back press but not on outside touch; cancel(true) makes the task
     * finish through onCancelled instead of onPostExecute.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            AsyncLoader.this.cancel(true);
        }
    };

    /***
     * 创建进度条对话框
     */
    protected void showProgressDialog() {
        if (showDialog) {
            if (dialog == null) {
                dialog = new ProgressDialog(mContext);
                dialog.setMessage(mMessage == null ? "加载中，请稍候..." : mMessage);
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(cancelListener);
                dialog.show();
            }

            dialog.show();
        }
    }

    /***
     * 取消当前的dialog
     */
    public void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
