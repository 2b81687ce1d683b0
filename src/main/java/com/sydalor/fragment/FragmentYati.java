/*
 * Shows the paid-exam tab: a list of paper titles under an advert header, loaded from the server
 * when the app-wide tab bit 3 is set. onCreateView builds the view once and sets that bit, and
 * onResume calls initDatas, which clears it, shows a progress dialog and starts PayAsyncTask. The
 * task posts the customer and subject ids off the main thread and hands the parsed result to
 * initAssignment on the main thread. initAssignment shows or hides the purchase header by the
 * result code and installs PayAdapter, whose getView rebuilds the pay_id list that row clicks
 * index into.
 */
package com.sydalor.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.activity.ExamActivity;
import com.sydalor.activity.PayActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankPayData;
import com.sydalor.data.QuestionBankPayDataList;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentYati extends Fragment {
    /**
     * Created anew on each refresh in initDatas and dismissed in onPostExecute, whether or not
     * data arrived.
     */
    private ProgressDialogLoader loader;// 加载进度框

    /**
     * Kept across onCreateView calls so the list and header are built only once per fragment
     * instance.
     */
    private View view;
    private ListView lv_pay;
    private LinearLayout layoutHeader;

    /**
     * Set in initAssignment from the result's edu id; the click listeners read this field at click
     * time, so they use the value from the latest load.
     */
    private String mPrivateeduId;
    /**
     * Filled by PayAdapter.getView, not by the task, so it holds ids only after at least one row
     * has been drawn.
     */
    private List<String> pay_id;
    private List<String> pay_paperTitle;
    private List<String> pay_flag;
    private Intent intent;
    private String customerId, subjectId;//获取用户subjectId，customerId
    private String realOrPayExam;//请求参数，此页面固定为"payExam"

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the cached view with its adapter and
        // header intact.
        if (view == null) {
            // Setting bit 3 here makes the following onResume fetch data for a freshly built view.
            SydalorApp.getInstance().setTabFlag(3);
            view = inflater.inflate(R.layout.fragment_linian, container, false);//关联布局文件
            lv_pay = (ListView) view.findViewById(R.id.listView_question_bank_topic);//试题列表
            layoutHeader = (LinearLayout) inflater.inflate(R.layout.ads,
                    null);//加入广告位
            ImageView img = (ImageView) layoutHeader.findViewById(R.id.imageview_ads);

            img.setImageDrawable(getResources().getDrawable(R.drawable.ads_3));

            // The header takes list position 0, so paper rows start at position 1.
            lv_pay.addHeaderView(layoutHeader);//广告位作为列表头部

        }

        // A reused view can still be attached to its previous container, and Android throws when a
        // view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        initDatas();
    }


    public void initDatas() {// 加载页面的数据，启动后台任务
        // 这里执行判断是否需要联网获取数据显示
        if (SydalorApp.getInstance().isTabNeedUpdate(3)) {
            // Clearing the bit before the task starts stops a later onResume from sending a second
            // request; nothing reloads until some code sets bit 3 again.
            SydalorApp.getInstance().clearTabFlag(3);
            loader = new ProgressDialogLoader(getActivity());
            loader.show();
            new FragmentYati.PayAsyncTask().execute();
        }
    }

    /**
     * 生成题目列表
     */

    private void initAssignment(final QuestionBankPayData payData) {

        // With code "1" the header shows the edu mark and price, and both the buy button and the
        // header itself open PayActivity; any other code hides the header container.
        if (payData.getCode().equals("1")
        ) {//code=1时显示广告位
            layoutHeader.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);

            TextView payMark = (TextView) layoutHeader
                    .findViewById(R.id.textview_ads_detail);
            payMark.setText(payData.getEdu().getMark());

            TextView payMoney = (TextView) layoutHeader
                    .findViewById(R.id.text_ads_money);
            payMoney.setText(payData.getEdu().getPayMoney());
            Button bt = (Button) layoutHeader.findViewById(R.id.button_ads_buy);
            bt.setOnClickListener(new View.OnClickListener() {//跳转到购买页面
                @Override
                public void onClick(View v) {
                    PayActivity.actionStart(getActivity(), mPrivateeduId);


                }
            });
            // Assigned after the button listener is created, which works because the listener
            // reads the field only when clicked.
            mPrivateeduId = payData.getEdu().getId();
            layoutHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayActivity.actionStart(getActivity(), mPrivateeduId);
                }
            });//跳转到购买页面
        } else {
            layoutHeader.findViewById(R.id.ads_container).setVisibility(View.GONE);
        }

        PayAdapter payAdapter = new PayAdapter(payData.getList());
        lv_pay.setCacheColorHint(0);
        lv_pay.setAdapter(payAdapter);

        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Under code "1" every row opens the purchase page instead of a paper.
                if (payData.getCode().equals("1")) {//code=1时跳转到购买页面
                    PayActivity.actionStart(getActivity(), mPrivateeduId);
                } else {
                    // ListView wraps the adapter because of the header, so getItemId returns -1
                    // for the header and PayAdapter's id, its own position, for rows; tapping list
                    // position 1 gives newpos 0 and pay_id.get(0).
                    int newpos = (int) parent.getAdapter().getItemId(position);
                    if (newpos < 0)
                        return;
                    ExamActivity.actionStartPaper(getActivity(),
                            4,
                            pay_id.get(newpos).toString());
                }
            }
        });

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so only
     * onPostExecute touches views.
     */
    public class PayAsyncTask extends AsyncTask<String, Void, QuestionBankPayData> {
        @Override
        protected QuestionBankPayData doInBackground(String... params) {
            QuestionBankPayData object = null;
            customerId = SydalorApp.getInstance().getCustomerId();
            subjectId = SydalorApp.getInstance().getSubjectId();
            realOrPayExam = "payExam";
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("customerId", customerId);
            data.put("subjectId", subjectId);
            data.put("realOrPayExam", realOrPayExam);
            String result = RequestUrl.sendData(
                    "exam/getSubjectPayExamInfo.do", data);
            // A null response leaves object null, which onPostExecute reports with the toast.
            if (result != null) {
                ReturnData returnData = ParseJsonUtils.parseJson(result);
                String resultData = returnData.getData();

                object = JsonUtils.getObject(resultData,
                        QuestionBankPayData.class);
            }
            return object;
        }

        @Override
        protected void onPostExecute(QuestionBankPayData result) {
            // A null result and an empty paper list are both treated as no content; the loader is
            // dismissed in either branch.
            if (result != null && (result.getList().size() != 0)) {
                initAssignment(result);

            } else {
                Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT).show();
            }
            loader.dismiss();

        }
    }

    /**
     * One row per paper entry; the item id is the row's own position, which the click handler uses
     * as an index into pay_id.
     */
    public class PayAdapter extends BaseAdapter {


        private List<QuestionBankPayDataList> dataInfos;

        public PayAdapter(List<QuestionBankPayDataList> dataInfos) {
            this.dataInfos = dataInfos;
        }

        @Override
        public int getCount() {
            return dataInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return dataInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;//使用ViewHolder模式来写
            // Inflate and cache the holder only for a new row; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.listview_item_linian, null, true);
                mHolder.pay_icon = (ImageView) convertView
                        .findViewById(R.id.imageView_topic_pay_ico);

                mHolder.pay_title = (TextView) convertView
                        .findViewById(R.id.textView_question_bank_topic_pay_title);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Every call rebuilds all three lists from the whole dataInfos, so pay_id always
            // follows dataInfos order, one entry per paper.
            pay_id = new ArrayList<String>();
            pay_paperTitle = new ArrayList<String>();
            pay_flag = new ArrayList<String>();
            for (QuestionBankPayDataList datas : dataInfos) {
                pay_id.add(datas.getId());
                pay_paperTitle.add(datas.getPaperTitle());
                pay_flag.add(datas.getFlag());
            }

            mHolder.pay_icon
                    .setImageResource(R.drawable.icon_mi);


            // The title comes from the rebuilt list at this row's position.
            mHolder.pay_title.setText(pay_paperTitle.get(position));

            return convertView;
        }

        class ViewHolder {
            private ImageView pay_icon;
            private TextView pay_title;

        }
    }

}
