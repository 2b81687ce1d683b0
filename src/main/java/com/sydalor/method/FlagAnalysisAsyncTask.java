/*
 * Posts the given parameter map to the error-and-mark analysis endpoint off the UI thread. A
 * non-null reply opens AnalysisActivity with the raw reply in the "Data" extra, and a null reply
 * shows a network-error toast.
 */
package com.sydalor.method;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sydalor.activity.AnalysisActivity;

import java.util.HashMap;
import java.util.Map;

public class FlagAnalysisAsyncTask extends AsyncTask<String, Void, String>{

    private Context context;
    private Map<String,Object> data = new HashMap<String,Object>();

    public FlagAnalysisAsyncTask(Context context,Map<String,Object> data){
        this.context = context;
        this.data = data;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = RequestUrl.sendData("exam/errorAndMarkAnalysis.do",data);
        if (result == null){
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        if (result != null){
            Intent intent = new Intent();
            intent.putExtra("Data",result);
            // String.valueOf turns a missing "type" into the text "null", so only a value whose
            // string form is "5" adds the ErrorFilter extra.
            String s = String.valueOf(data.get("type"));
            if (s != null && s.equals("5")){
                intent.putExtra("ErrorFilter","Error");
            }
            intent.setClass(context, AnalysisActivity.class);
            context.startActivity(intent);
        }else {
            Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
        }
    }
}
