/*
 * Lets the user pick quantities from a list of items handed in by the caller, then returns the
 * picked items as the activity result. onCreate reads the full item list and the earlier selection
 * from the intent extras. It turns each item into a map row for the grid adapter and carries over
 * any earlier count, both into the row and into the item itself. Later count changes go back into
 * the item list through changeSelectCount. The confirm button gathers every item whose count is
 * not "0" into the selection list and returns it, while cancel returns the list emptied.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.HgWarelistAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.request.CartWareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品列表界面
 *
 ****/
public class HgWarelistActivity extends BaseFragmentActivity {
    private PullToRefreshGridView mPullToRefreshGridView;//商品列表
    /**
     * Static handle to the running screen, set in onCreate and cleared in onDestroy, so other code
     * can reach changeSelectCount on the live instance.
     */
    public static HgWarelistActivity instance = null;
    protected ArrayList<Map<String, Object>> data;//商品列表数据（用来生成所有商品列表）
    protected HgWarelistAdapter adapter;//商品列表适配器
    ArrayList<CartWareItem> hglist;//商品列表数据（以cartwareitem的arraylist形式表现）
    /**
     * Holds the list object received in the intent extra; both buttons clear it and refill it
     * before sending it back.
     */
    ArrayList<CartWareItem> selectlist;//选中的商品数据
    private Bundle bundle;
    private TextView cancel;//取消
    private TextView sure;//确定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hgwarelist);
        instance = this;
        data = new ArrayList<Map<String, Object>>();
        hglist = (ArrayList<CartWareItem>) getIntent().getSerializableExtra("hglist");//获取所有商品
        selectlist = (ArrayList<CartWareItem>) getIntent().getSerializableExtra("selectlist"); //获取已经选中的商品
        /**
         * 遍历所有的商品，add到HashMap中，add到data中，便于生成列表，同时若选中了某个商品，替换相应商品的购买数量
         */
        for (int i = 0; i < hglist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("product_no", hglist.get(i).getWareID().toString()); //商品ID
            map.put("description", hglist.get(i).getWareName().toString()); //商品名
            map.put("product_url", hglist.get(i).getListImg().toString()); //商品图片地址
            map.put("capacity_description", hglist.get(i).getCapacity_description().toString()); //商品容量
            map.put("exchg_price", hglist.get(i).getMobileSellPrice().toString()); //商品兑换价格
            map.put("maxcount", hglist.get(i).getStock_qty().toString()); //商品最大可兑换数量
            map.put("sa_price", hglist.get(i).getWarePrice().toString()); //商品原价
            // Every row starts at "0" and is overwritten below only when its item ID matches one
            // in the selection; for example, an earlier selection holding the same ID with count 2
            // makes the row show 2.
            map.put("selectcount", "0"); //初始商品选择购买个数
            map.put("stock_qty", hglist.get(i).getStock_qty().toString()); //商品库存
            for (int j = 0; j < selectlist.size(); j++) {
                if (selectlist.get(j).getWareID().equals(hglist.get(i).getWareID())) {
                    map.put("selectcount", selectlist.get(j).getWareCount());//替换商品所选数量
                    // The count is also copied into the item itself, because the confirm button
                    // decides what counts as selected from the item's count, not from the map row.
                    hglist.get(i).setWareCount(selectlist.get(j).getWareCount());
                }
            }
            data.add(map);
        }
        init();
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this screen, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化方法
     */
    private void init() {
        sure = (TextView) findViewById(R.id.sure);//确认按钮
        sure.setOnClickListener(new View.OnClickListener() {//点击事件
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();//声明一个intent对象
                // The old selection is thrown away and rebuilt from the current item counts, so an
                // item set back to "0" drops out of the result.
                selectlist.clear();
                for (int i = 0; i < hglist.size(); i++) {//遍历所有商品，把选中的存入selectlist中以便于传值
                    if (!hglist.get(i).getWareCount().equals("0")) {
                        //若商品购买数量不为0，则说明被选中
                        selectlist.add(hglist.get(i));
                    }
                }
                intent.putExtra("selectlist", selectlist);//把返回数据存入intent
                HgWarelistActivity.this.setResult(RESULT_OK, intent);//设置返回数据
                finish();//关闭Activity
            }
        });
        cancel = (TextView) findViewById(R.id.cancel); //取消 按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击取消，把原有的选择的商品列表置空
                Intent intent = new Intent();
                selectlist.clear();
                intent.putExtra("selectlist", selectlist);//把返回数据存入Intent
                // Cancel still reports RESULT_OK, so the caller receives an empty selection list
                // rather than a cancelled result.
                HgWarelistActivity.this.setResult(RESULT_OK, intent);//设置返回数据
                finish();
            }
        });
        //列表的适配器
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED); // 禁用刷新
        adapter = new HgWarelistAdapter(this, data,
                R.layout.layout_hgwarelist_item, new String[]{"name", "id",
                "img", "price", "capacity_description"}, new int[]{
                R.id.goodsname, R.id.ware_id, R.id.cartitemimg,
                R.id.goodsvalue, R.id.capacity_description},
                ByklVolley.getInstance(getApplicationContext())
                        .getRequestQueue());
        mPullToRefreshGridView.setAdapter(adapter);
    }

    /**
     * 调整选择个数
     *
     * @param position 位置下标
     * @param number   数量
     */
    public void changeSelectCount(int position, String number) {
        // The position is taken as an index into the item list, which lines up with the grid rows
        // because data was built from hglist in the same order; the new count is only read again
        // when confirm is pressed.
        hglist.get(position).setWareCount(number);
    }
}
