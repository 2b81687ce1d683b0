/*
 * Static helpers that build ExamTextView widgets for question pages: each view is full width,
 * wraps its height, uses the text colour resource and gets its text through initDatas. The imgUrl
 * argument is passed along, but initDatas only sets the text.
 */
package com.sydalor.method;

import android.content.Context;
import android.widget.LinearLayout;

import com.sydalor.categoryId_1.R;
import com.sydalor.ui.ExamTextView;

/**
 * Description: ViewPager中相关的WebView控件的设置
 */
public class QuestionsViewPagerWebView {

    /**
     * Description:初始化ViewPager中相关的WebView数据
     */
    public static void initDatas(ExamTextView webView, String data,String imgUrl){
        webView.setText(data);
    }

    public static ExamTextView initWebView(Context context, String option, String optionContent, String imgUrl, boolean isShow){
        ExamTextView webView = new ExamTextView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        webView.setTextColor(context.getResources().getColor(R.color.text));
        String text = optionContent;
        // With isShow the option label is prefixed and the padding is smaller: option "A" with
        // content "3" gives "A. 3" and extra padding 20; otherwise the bare content gets extra
        // padding 70.
        if (isShow){
            text = option + ". " + text;
            webView.setExtraPadding(20);
        }else {
            webView.setExtraPadding(70);
        }

        initDatas(webView,text,imgUrl);
        return webView;
    }

    /**
     * Description:初始化Viewpager中其他的WebView
     */
    public static ExamTextView initwebWebViewOther(Context context, String data,String imgUrl){

        ExamTextView webView = new ExamTextView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        webView.setTextColor(context.getResources().getColor(R.color.text));

        //初始化WebView数据
        initDatas(webView,data,imgUrl);

        return webView;
    }


}
