/*
 * Shows the products chosen on the previous screen, lets the user change each quantity and add an
 * extra amount, and sends the final order details to the server. The products come from the static
 * SumPriceActivity.selProduct. initViews copies them into lists and computes the starting sum and
 * price. initListView then builds the header, the footer and the adapter that show those totals.
 * Adapter plus/minus callbacks and the extra-amount watcher both change the one price field, so
 * the footer always shows its latest value. commitOrder posts the order to
 * HttpUtil.UpdateOrderInfo and, on success, opens OrderDetailActivity with the same order id and
 * sn.
 */
package com.example.ttouch.pumimaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.MD5;
import com.example.ttouch.pumimaster.R;
import com.example.ttouch.pumimaster.adapter.ComfirmMoneyListViewAdapter;
import com.example.ttouch.pumimaster.entity.Product;
import com.example.ttouch.pumimaster.http.BaseGetDataController;
import com.example.ttouch.pumimaster.http.OnDataGetListener;
import com.example.ttouch.pumimaster.utils.HttpUtil;
import com.example.ttouch.pumimaster.utils.JsonUtil;
import com.example.ttouch.pumimaster.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;

public class ComfirmMoneyActivity extends BaseActivity {
    private Context mContext;
    private TextView tv_amount,tv_sum_price;
    private Button btn_sure;
    private ListView lv_comfir_money;
    private ComfirmMoneyListViewAdapter adapter;
    /**
     * Holds the same Product objects stored in selProduct, in HashMap iteration order; adapter row
     * positions index straight into this list.
     */
    private ArrayList<Object> lists = new ArrayList<>();
    public  HashMap<String,Product> selProduct;
    /**
     * Total number of units across all rows, changed by one on each adapter plus/minus click.
     */
    int sum ;
    private EditText et_money;
    private EditText et_note;
    private String orderSn;
    private String orderId;
    /**
     * Running total shown in tv_sum_price: the row prices, plus or minus unit prices from adapter
     * clicks, plus the value currently typed in et_money.
     */
    double price = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_comfirm_money);
        setActivityTitle("确认金额");
        mContext = this;
        // Reads a static field that SumPriceActivity must fill before this screen starts; a null
        // here would throw in initViews.
        selProduct = SumPriceActivity.selProduct;
        orderId = getIntent().getStringExtra("order_id");
        orderSn = getIntent().getStringExtra("order_sn");
        // initViews must run first so sum and price are already computed when initListView writes
        // them into the footer.
        initViews();
        initListView();
    }

    private void initListView() {
        lv_comfir_money = (ListView) findViewById(R.id.lv_comfirm_money);
        View head = LayoutInflater.from(this).inflate(R.layout.headview, null);
        View foot = LayoutInflater.from(this).inflate(R.layout.footview, null);
        et_money = (EditText) foot.findViewById(R.id.et_money);
        // Keeps the typed value inside price by subtracting the old text before each edit and
        // adding the new text after it. Example: price 100 with "5" typed, edited to "15":
        // beforeTextChanged gives 95, afterTextChanged gives 110.
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty old text contributed nothing to price, so there is nothing to take back.
                if(!s.toString().equals("")){
                    price -= Tools.formatDouble(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equals("")){
                    price += Tools.formatDouble(s);
                    tv_sum_price.setText(Tools.formatMoney(price));
                }else{
                    tv_sum_price.setText(Tools.formatMoney(price));
                }
            }
        });
        et_note = (EditText) foot.findViewById(R.id.et_note);
        tv_sum_price = (TextView) foot.findViewById(R.id.tv_sum_price);
        tv_sum_price.setText(Tools.formatMoney(price));
        tv_amount = (TextView) foot.findViewById(R.id.tv_amount);
        tv_amount.setText("当前已选"+sum+"件");
        // The confirm button lives in the activity layout, not in the footer, so it is looked up
        // on the activity.
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        // Header and footer are added before setAdapter, which older Android versions require.
        lv_comfir_money.addHeaderView(head);
        lv_comfir_money.addFooterView(foot);
        adapter = new ComfirmMoneyListViewAdapter(this,lists,onClickData);
        lv_comfir_money.setAdapter(adapter);
    }

    private void initViews() {
        // For each selected entry, adds the product to lists and adds its amount to sum; an amount
        // that is not integer text makes parseInt throw.
        Iterator it = selProduct.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Product val = (Product)entry.getValue();
            lists.add(val);
            sum += Integer.parseInt(val.getAmount());
        }
        // The starting total uses each row's line price (getPrice), not each_price. Example: rows
        // priced "30" and "12.5" give 42.5.
        for(int i = 0; i < lists.size();i++){
            price += Double.parseDouble(((Product)lists.get(i)).getPrice());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This case has no break, but the default case only breaks, so control still ends
            // there.
            case R.id.btn_sure: {
                if (selProduct.size() == 0) {
                    Tools.showToast(mContext, "您还没选商品哦~");
                } else {
                    commitOrder();
                }
            }
            default:
                break;
        }
    }

    /**
     * Adapter callback for a plus or minus click on a row: moves sum by one and price by one
     * each_price, then updates the row amount and lets setPrice recompute the row's price.
     * Example: each_price "8", amount "2", sum 5, price 40, add gives sum 6, price 48, amount "3".
     */
    private ComfirmMoneyListViewAdapter.onClickData onClickData =new ComfirmMoneyListViewAdapter.onClickData() {
        @Override
        public void onCheckedData(boolean isAdd, int position) {

            Product p = (Product) lists.get(position);
            Double currentPrice = Double.parseDouble(p.getEach_price());
            int currentAmount = Integer.parseInt(p.getAmount());
            /** 当前需要的赋值数据 */
            if (isAdd) {
                sum++;
                price = price + currentPrice;
                p.setAmount(currentAmount+1 + "");
                p.setPrice();
            } else {
                sum--;
                price = price - currentPrice;
                p.setAmount(currentAmount-1 + "");
                p.setPrice();
            }
            tv_amount.setText("当前已选" + sum + "件");
            tv_sum_price.setText(Tools.formatMoney(price));
        }
    };

    private void commitOrder() {
        // The progress dialog opened here is closed in both the success and the failure callback.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatInt(data.get("status")) == HttpUtil.SUCCEED) {

                    Tools.showToast(mContext,"确认成功");
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("exIsComfirm",true);
                    intent.putExtra("order_id",orderId);
                    intent.putExtra("order_sn",orderSn);
                    startActivity(intent);
                } else
                    Toast.makeText(mContext, Tools.formatString(data.get("msg")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // The first 10 digits of the millisecond clock are the Unix time in seconds. The token is
        // the MD5 of that same string plus HttpUtil.KEY, so time and token must come from one
        // reading.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", MD5.Md5(time + HttpUtil.KEY));
        params.put("time", time);
        params.put("authToken", sp.getString("authToken", ""));
        params.put("order_id", orderId);
        // Sends the formatted text shown on screen, so the amount already includes the extra value
        // typed in et_money.
        params.put("amount",tv_sum_price.getText().toString());
        params.put("order_info", parseListToString());
        if (Tools.isNull(et_money.getText().toString())) {
            // Blank fields are stored as null values rather than empty strings.
            params.put("differ_price", null);
        } else {
            params.put("differ_price", et_money.getText().toString());
        }
        if (Tools.isNull(et_note.getText().toString())) {
            params.put("note", null);
        } else {
            params.put("note", et_note.getText().toString());
        }
        controller.getData(HttpUtil.UpdateOrderInfo, params);
    }

    /**
     * Turns each product into a JSON object with five string fields and returns a JSON array in
     * the same order as lists.
     */
    private String parseListToString() {
            List<HashMap<String, String>> maps = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                Product p = (Product) lists.get(i);
                HashMap<String ,String> map = new HashMap<>();
                map.put("name_cn", p.getName_cn());
                map.put("name_en", p.getName_en());
                map.put("amount", p.getAmount());
                map.put("each_price", p.getEach_price());
                map.put("price",p.getPrice());
                maps.add(map);
            }
            return JSONArray.toJSONString(maps);
    }

}
