/*
 * Shows the shopping cart as an expandable list in which each group is a shop map and its "items"
 * list holds goods maps, all loaded from CartDBAdapter. Each group row shows the checked total,
 * how much is missing to reach the minimum delivery amount, a promotion tip and a settle button.
 * Each child row shows one goods line with a checkbox, plus and minus buttons and swipe-to-delete.
 * Every edit changes the in-memory maps and the database, then calls notifyDataSetChanged so the
 * rows are rebuilt from the maps. reloadData stores remaining stock per goods number in
 * mShengyuDataMap, which getGroupView and getChildView read to flag sold-out goods and cap counts.
 * Shop taps, goods taps and settling with an exchange item go to the owning activity as Handler
 * messages with what -98, -99 and -97.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.CartActivity;
import com.zalneno.community.ConfimOrderActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseExpandableListAdapter {
    private LayoutInflater moInflater;
    private List<Map<String, Object>> moList;
    private Activity moActivity;
    private CartDBAdapter moCartDbAdapter;
    private Handler mHandler;

    /**
     * Uses the default placeholder drawable for an empty URI, while loading and on failure, and
     * caches images in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bg_img_default).showImageOnLoading(R.drawable.bg_img_default)
            .showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Creates its own CartDBAdapter for the current user number and reads the cart from it at
     * once, so the list is filled before the first layout. The Handler gets this adapter's
     * messages and must not be null, because the click handlers call it without a check.
     */
    public CartAdapter(Activity poActivity, CartDBAdapter poAdapter, Handler poHandler) {
        moActivity = poActivity;
        moInflater = LayoutInflater.from(poActivity);
        moCartDbAdapter = new CartDBAdapter(poActivity, null, Utils.getUserNo(poActivity));
        moList = moCartDbAdapter.getCartData();
        this.mHandler = poHandler;
        initMembers();

    }

    /**
     * Called when deleting a goods line empties the whole cart. The delete handler calls it
     * without a null check, so it has to be set through setmNogoods before a delete can remove the
     * last shop.
     */
    public CartActivity.INogoods mNogoods;

    public void setmNogoods(CartActivity.INogoods mNogoods) {
        this.mNogoods = mNogoods;
    }

    private void initMembers() {
    }

    /**
     * List.remove matches by equals, and for maps that compares content, so the first shop with
     * equal entries is removed. The database is not changed here, only the shown list.
     */
    public void removeShop(Map<String,Object> map) {
        moList.remove(map);
        notifyDataSetChanged();
    }

    /**
     * Maps a goods number to its remaining stock as a string. It stays empty until reloadData gets
     * a non-null map, so every lookup returns null. getChildView then treats the stock as 99, and
     * getGroupView treats the goods as not sold out.
     */
    private Map<String, String> mShengyuDataMap = new HashMap<>();

    /**
     * 按剩余库存更新购物车商品,并刷新适配器
     */
    public void reloadData(Map<String, String> poShouqinList) {
        // A null map only reloads the cart from the database and keeps the stock map from the last
        // call.
        if (poShouqinList != null) {
            mShengyuDataMap = poShouqinList;
            // Reads fresh lists from the database, so the maps that were on screen are replaced,
            // including their checked flags.
            List<Map<String, Object>> loRetList = moCartDbAdapter.getCartData();
            if (loRetList != null && loRetList.size() > 0) {
                for (int i = 0; i < loRetList.size(); i++) {
                    Map<String, Object> loGoodsMap = loRetList.get(i);
                    List<Map<String, Object>> llGoodsNo = (List<Map<String, Object>>) loGoodsMap.get("items");
                    if (llGoodsNo != null && llGoodsNo.size() > 0) {
                        for (int j = 0; j < llGoodsNo.size(); j++) {
                            Map<String, Object> map = llGoodsNo.get(j);
                            String goodsNo = (String) map.get("goodsNo");
                            if (!TextUtils.isEmpty(goodsNo)) {
                                // Copies the remaining stock into goodsSum. A goods number missing
                                // from the stock map sets goodsSum to null, which the next steps
                                // read as 99.
                                map.put("goodsSum", poShouqinList.get(goodsNo));
                                llGoodsNo.set(j, map);
                            }
                            // Exchange items are left out of stock trimming, the same as in
                            // getChildView.
                            if(!"1".equals((String) map.get("isExchange"))){
                                String shengyuNumStr = (String) map.get("goodsSum");
                                if(TextUtils.isEmpty(shengyuNumStr)){
                                    shengyuNumStr = "99";
                                }
                                int shengyuNumInt = Integer.parseInt(shengyuNumStr);
                                // Only lines with goodsType "1" and stock above zero are trimmed
                                // here. A stock of zero is shown as sold out by getChildView
                                // instead.
                                if (shengyuNumInt != 0&&"1".equals((String) map.get("goodsType"))) {
                                    if (loGoodsMap != null && loGoodsMap.size() > 0) {
                                        List<Map<String, Object>> llItems = (List<Map<String, Object>>) loGoodsMap.get("items");
                                        if (llItems != null && llItems.size() > 0) {
                                            int itemNum = 0;
                                            int itemCount = 0;
                                            // Several lines in one shop can share a goods number,
                                            // for example with different extra info, so their
                                            // counts are added up and compared against the shared
                                            // stock.
                                            for (int z = 0; z < llItems.size(); z++) {
                                                if (goodsNo.equals((String) llItems.get(z).get("goodsNo"))) {
                                                    itemNum++;
                                                    itemCount += (Integer) llItems.get(z).get("count");
                                                }
                                            }
                                            // Example: two lines with counts 1 and 4 and stock 3
                                            // give itemCount 5 and cha 2. The line with count 1 (1
                                            // <= 2) is removed. For the line with count 4, itemNum
                                            // is now 1, so it stays here and getChildView caps it
                                            // to 3.
                                            if (itemNum > 1&&itemCount>shengyuNumInt) {
                                                int cha = itemCount-shengyuNumInt;
                                                int goodsCount = (Integer) map.get("count");
                                                if(goodsCount<=cha){
                                                    // llItems and llGoodsNo are the same list, so the
                                                    // removal also changes the totals computed for the
                                                    // lines after it.
                                                    llGoodsNo.remove(j);
                                                    // Steps back so that the next pass checks the
                                                    // element that moved into index j.
                                                    j--;
                                                    String shopName = (String) loGoodsMap.get("shopName");
                                                    String shopNo = (String) loGoodsMap.get("shopNo");
                                                    String miniCost = (String) loGoodsMap.get("delieryAmount");
                                                    if (TextUtils.isEmpty(miniCost)) {
                                                        miniCost = "0";
                                                    }
                                                    double minCost = Double.parseDouble(miniCost);
                                                    String goodsName = (String) map.get("goodsName");
                                                    double goodsPrice = (Double) map.get("price");
                                                    String goods_type = (String) map.get("goodsType");
                                                    String sale_unit = (String) map.get("goodsUnit");
                                                    String add_phone = (String) map.get("goodsTelNo");
                                                    String add_contract = (String) map.get("goodsOrderNo");
                                                    String add_describe = (String) map.get("buyDesc");
                                                    // Mirrors the removal in the database through
                                                    // deleteGoods, using the same shop and goods fields
                                                    // that getChildView's delete button passes.
                                                    moCartDbAdapter.deleteGoods(shopNo, shopName, minCost, goodsNo,
                                                            goodsName, 1, goodsPrice, goods_type, sale_unit, add_phone, add_contract, add_describe);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    loGoodsMap.put("items", llGoodsNo);
                    loRetList.set(i, loGoodsMap);
                }
            }
            // From here on the adapter shows the trimmed lists.
            moList = loRetList;
        } else {
            moList = moCartDbAdapter.getCartData();
        }
        // Forces every row to be rebuilt, which reapplies the sold-out and cap rules in
        // getChildView.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return moList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every group has a non-null "items" list. A null list throws here.
        List<Map<String, Object>> list = (List<Map<String, Object>>) getGroup(groupPosition).get("items");
        return list.size();
    }

    @Override
    public Map<String, Object> getGroup(int groupPosition) {
        return moList.get(groupPosition);
    }

    @Override
    public Map<String, Object> getChild(int groupPosition, int childPosition) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) getGroup(groupPosition).get("items");
        return list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions. Together with hasStableIds returning false, the list does not
        // keep them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView. So isNewView is always
        // true, and the listeners below are attached again on each bind.
        View view = moInflater.inflate(R.layout.cart_group_shop, null);
        boolean isNewView = true;
        LinearLayout ll_top = (LinearLayout) view.findViewById(R.id.cart_shop_ll_top);
        TextView tv_tip_goods = (TextView) view.findViewById(R.id.tv_tip_goods);
        CheckBox cb_shop = (CheckBox) view.findViewById(R.id.cart_shop_checked);
        TextView tv_shop = (TextView) view
                .findViewById(R.id.cart_shop_name_tv);
        TextView tv_price = (TextView) view
                .findViewById(R.id.cart_shop_total_price);
        Button btn_commit = (Button) view
                .findViewById(R.id.cart_shop_btn_commit);
        TextView loTextLeftMoney = (TextView) view.findViewById(R.id.cart_group_tv_less_than_send);
        GroupViewHolder loHolder = new GroupViewHolder(ll_top, cb_shop, tv_shop, tv_price, btn_commit, loTextLeftMoney,tv_tip_goods);
        view.setTag(loHolder);
        // Hides the top spacer on the first shop only.
        if (groupPosition == 0) {
            loHolder.moLlTop.setVisibility(View.GONE);
        } else {
            loHolder.moLlTop.setVisibility(View.VISIBLE);
        }
       final  Map<String, Object> shopMap = getGroup(groupPosition);
        String saleType = (String) shopMap.get("saleType");
        // The promotion tip is built only when saleType is present and is not the literal text
        // "null".
        if(!TextUtils.isEmpty(saleType)&&!saleType.equals("null")){//如果销售类型不等于null
            initForMinFreeCost(shopMap,loHolder.moTvTipGoods);
        }
        loHolder.moTvName.setText((String) shopMap.get("shopName"));
        loHolder.moTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast double taps are ignored. Otherwise what -98 with the shopNo is sent to the
                // activity's handler.
                if (!Utils.isFastDoubleClick()) {
                    Message msg = new Message();
                    msg.what = -98;
                    Map<String,String> map = new HashMap<>();
                    map.put("shopNo",(String) shopMap.get("shopNo"));
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                }

            }
        });
        initForMinCost(shopMap, loHolder.moTvLeftMoney, loHolder.moBtnCommit);

        List<Map<String, Object>> dishes = (List<Map<String, Object>>) shopMap.get("items");

        // The settle button is enabled when the shop has any exchange item or any item whose stock
        // is not exactly "0", which includes unknown stock. It is greyed out only when every item
        // is sold out and none is an exchange item. initForMinCost may still have hidden it.
        if (dishes != null && dishes.size() > 0) {
            boolean duihuanFlag = false;
            boolean shouqinFlag = false;
            for (int i = 0; i < dishes.size(); i++) {
                Map<String, Object> map = dishes.get(i);
                if ("1".equals(map.get("isExchange"))) {
                    duihuanFlag = true;
                }
                // A goods number missing from mShengyuDataMap gives null, which does not equal
                // "0", so the item counts as in stock.
                if(!"0".equals(mShengyuDataMap.get(map.get("goodsNo")))){
                    shouqinFlag = true;
                }
            }
            if (duihuanFlag) {
                loHolder.moBtnCommit.setClickable(true);
                loHolder.moBtnCommit.setEnabled(true);
                loHolder.moBtnCommit.setBackground(moActivity.getResources().getDrawable(R.drawable.selector_bg_shape_orange_btn));
            }else if(shouqinFlag){
                loHolder.moBtnCommit.setClickable(true);
                loHolder.moBtnCommit.setEnabled(true);
                loHolder.moBtnCommit.setBackground(moActivity.getResources().getDrawable(R.drawable.selector_bg_shape_orange_btn));
            }
            else{
                loHolder.moBtnCommit.setClickable(false);
                loHolder.moBtnCommit.setEnabled(false);
                loHolder.moBtnCommit.setBackground(moActivity.getResources().getDrawable(R.drawable.shape_set_gary_bg));
            }
        } else {
            loHolder.moBtnCommit.setClickable(true);
            loHolder.moBtnCommit.setEnabled(true);
            loHolder.moBtnCommit.setBackground(moActivity.getResources().getDrawable(R.drawable.selector_bg_shape_orange_btn));
        }

        // Only checked items count. The value is frozen into gfCost for the settle handler, and
        // since every check change calls notifyDataSetChanged, it is recomputed on the next bind.
        double lfCost = calcGroupCost(dishes);
        loHolder.moTvPrice.setText(Utils.goodsPriceStrFormat(String
                .valueOf(Utils.to2Decimal(lfCost))));
        // Removes the listener before the code sets the checked state, so that the change does not
        // fire the shop listener. The one stored in the tag is then put back. On a new view the
        // tag is empty until the listener is set below.
        loHolder.moCb.setOnCheckedChangeListener(null);
        // Unboxing requires every shop map to carry a Boolean "checked" entry.
        loHolder.moCb.setChecked((Boolean) shopMap.get("checked"));
        loHolder.moCb
                .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) loHolder.moCb
                        .getTag());


        if (isNewView) {
            final double gfCost = lfCost;
            final GroupViewHolder gloHolder = loHolder;
            // Checking or unchecking the shop copies the flag to all of its items. The refresh
            // then recomputes the totals, the tip and the delivery shortfall.
            CompoundButton.OnCheckedChangeListener loCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    shopMap.put("checked", isChecked);
                    for (Map<String, Object> lmItem : dishes) {
                        lmItem.put("checked", isChecked);
                    }
                    notifyDataSetChanged();
                }
            };
            loHolder.moCb.setOnCheckedChangeListener(loCheckedListener);
            loHolder.moCb.setTag(loCheckedListener);
            //点击结算的listener监听
            loHolder.moBtnCommit.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // A total of 0 means no item is checked, so the dialog is shown and no order
                    // screen opens.
                    if (gfCost == 0) {
                        Utils.alertInfoDialog(moActivity, new Handler(), "你在本店没有购买商品，\n不能结算", 0);
                    } else {

                        boolean hasDuihuanFlag = false;
                        String duihuanGoodsNo = null;
                        Integer poChildPosition = null;
                        Integer poGroupPosition = groupPosition;
                        List<Map<String, Object>> list = (List<Map<String, Object>>) moList.get(groupPosition).get("items");
                        if (list != null && list.size() > 0) {
                            // Takes only the first exchange item. Its goods number and position go
                            // to the activity.
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> map = list.get(i);
                                if ("1".equals((String) map.get("isExchange"))) {
                                    hasDuihuanFlag = true;
                                    duihuanGoodsNo = (String) map.get("goodsNo");
                                    poChildPosition = i;
                                    break;
                                }
                            }
                        }
                        Intent intent = new Intent(moActivity, ConfimOrderActivity.class);
                        intent.putExtra("saleType", saleType);
                        if(!TextUtils.isEmpty(saleType)&&!saleType.equals("null")) {
                            intent.putExtra("no", (String) shopMap.get("no"));
                            // isShown is true only while the promotion threshold is not met. The
                            // tip text is then passed and "no" is cleared, so no promotion is
                            // sent. Otherwise the promotion value is chosen by saleType: "2" gift
                            // numbers, "1" reduced amount, "3" discount.
                            if(gloHolder.moTvTipGoods.isShown()){
                                String tip = gloHolder.moTvTipGoods.getText().toString();
                                intent.putExtra("tip",tip);
                                intent.putExtra("no","");
                            }
                            else if ("2".equals(saleType)) {//赠品
                                intent.putExtra("free", (String) shopMap.get("giftNos"));
                            } else if ("1".equals(saleType)) {//减
                                intent.putExtra("free", (String) shopMap.get("reduceAmt"));
                            } else if ("3".equals(saleType)) {//打折
                                intent.putExtra("free", (String) shopMap.get("discount"));
                            }

                        }


                        Map<String, Object> confim = moList.get(groupPosition);
                        Bundle bundle = new Bundle();
                        // The cast requires the group map, with its items, to be Serializable so
                        // it fits into the Bundle.
                        bundle.putSerializable("confim", (Serializable) confim);
                        intent.putExtras(bundle);

                        // With an exchange item, the intent goes to the handler as what -97 for
                        // the activity to deal with. Otherwise the order screen is started with
                        // request code 0.
                        if (hasDuihuanFlag) {
                            Message msg = new Message();
                            msg.what = -97;
                            Map<String, Object> sendMap = new HashMap<>();
                            sendMap.put("no", duihuanGoodsNo);
                            sendMap.put("childPosition", poChildPosition);
                            sendMap.put("groupPosition", poGroupPosition);
                            sendMap.put("intent", intent);
                            msg.obj = sendMap;
                            mHandler.sendMessage(msg);
                        } else {
                            moActivity.startActivityForResult(intent, 0);
                        }

                    }
                }
            });
        }
        return view;
    }

    /**
     * 设置配送金额剩余
     * (达起送金额时隐藏剩余提示并显示结算按钮)
     */
    private void initForMinCost(Map<String, Object> pmGroupMap, TextView poTextLeftMoney, Button poBtnSubmit) {
        // A missing delivery amount stays 0, so the settle button is always shown for that shop.
        double lfMinCost = 0;
        String miniCost = (String) pmGroupMap.get("delieryAmount");//起送费
        if (!TextUtils.isEmpty(miniCost)) {
            lfMinCost = Double.parseDouble(miniCost);
        }
        List<Map<String, Object>> llGoods = (List<Map<String, Object>>) pmGroupMap.get("items");
        double lfCost = calcGroupCost(llGoods);
        if (lfCost < lfMinCost) {
            // Example: delivery amount 20 and checked total 12.5 give 7.5. That value replaces
            // "%d" in the string resource as plain text, not through formatting.
            double lfLeft = Utils.to2Decimal(lfMinCost - lfCost);//剩余金钱
            poTextLeftMoney.setVisibility(View.VISIBLE);
            // The settle button stays hidden while the checked total is below the delivery amount.
            poBtnSubmit.setVisibility(View.GONE);
            poTextLeftMoney.setText(moActivity.getResources()
                    .getString(R.string.x_money_left_to_send)
                    .replace("%d", String.valueOf(lfLeft)));
        } else {
            poTextLeftMoney.setVisibility(View.GONE);
            poBtnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置最低消费金额并做好显示设定
     */
    private void initForMinFreeCost(Map<String, Object> pmGroupMap, TextView poTextFreeLeft) {
        double lfMinAmt = 0;
        String saleType = (String) pmGroupMap.get("saleType");//打折类型（1：减；2：赠送；3 折扣；）
        String lfDiscount = (String) pmGroupMap.get("discount");// 折扣
        // minAmt must be a Double when present. A missing value gives 0, which hides the tip
        // below.
        if (pmGroupMap.get("minAmt") == null) {
            lfMinAmt = 0;
        } else {
            lfMinAmt = (Double) pmGroupMap.get("minAmt");//满减（满订单多少金额 再多少优惠）
        }

        String lfReduceAmt = (String) pmGroupMap.get("reduceAmt");//减免金额
        List<Map<String, Object>> llGoods = (List<Map<String, Object>>) pmGroupMap.get("items");//商品详情
        // Only checked items that have their own saleType count toward the promotion threshold.
        double lfCost = calcGroupFree(llGoods);
        // Example: minAmt 50 and promotion items worth 30 give a shortfall of 20.0. For type "3"
        // with discount "0.8", 0.8*10 shows as 8.0. For a saleType other than 1 to 3, the tip is
        // made visible without new text.
        if (lfMinAmt > 0 && lfCost < lfMinAmt) {
            poTextFreeLeft.setVisibility(View.VISIBLE);
            double lfLeft = Utils.to2Decimal(lfMinAmt - lfCost);
            if ("1".equals(saleType)) {//减
                poTextFreeLeft.setText(moActivity.getResources()
                        .getString(R.string.x_money_left_to_free)
                        .replace("%d", String.valueOf(lfLeft))+"可减"+lfReduceAmt);
            } else if ("2".equals(saleType)) {//赠送
                poTextFreeLeft.setText(moActivity.getResources()
                        .getString(R.string.x_money_left_to_free)
                        .replace("%d", String.valueOf(lfLeft))+"可获得赠品");

            } else if ("3".equals(saleType)) {//折扣
                poTextFreeLeft.setText(moActivity.getResources()
                        .getString(R.string.x_money_left_to_free)
                        .replace("%d", String.valueOf(lfLeft))+"打"+Double.parseDouble(lfDiscount)*10+"折");

            }

        } else {
            // Cleared and hidden when there is no threshold or it is met. The settle handler uses
            // this visibility to decide whether to send the promotion.
            poTextFreeLeft.setText("");
            poTextFreeLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Adds price times count for checked items with a non-empty saleType. Items with no promotion
     * are left out.
     */
    private double calcGroupFree(List<Map<String, Object>> plGoods) {
        double price = 0;
        for (Map<String, Object> map : plGoods) {
            String free = (String) map.get("saleType");
            if (!TextUtils.isEmpty(free) && (Boolean) map.get("checked")) {
                price += (Double) map.get("price") * (Integer) map.get("count");
            }
        }
        return price;
    }


    /**
     * Adds price times count of checked items. For example, price 2.5 and count 3 add 7.5. Each
     * item needs a Double price, an Integer count and a Boolean checked, or the casts fail.
     */
    private double calcGroupCost(List<Map<String, Object>> plGoods) {
        double price = 0;
        for (int i = 0; i < plGoods.size(); i++) {
            if ((Boolean) plGoods.get(i).get("checked")) {
                price += (Double) plGoods.get(i).get("price")
                        * (Integer) plGoods.get(i).get("count");
            }
        }
        return price;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Like getGroupView, a new row is inflated on every bind, so all listeners and the swipe
        // state start fresh.
        View view = moInflater.inflate(R.layout.cart_group_item, null);
        boolean isNewView = true;
        CheckBox cb_goods = (CheckBox) view
                .findViewById(R.id.cart_group_item_checked_btn);
        View view_line = view.findViewById(R.id.cart_group_item_line);
        ImageView iv_tip_goods = (ImageView) view.findViewById(R.id.iv_tip_act);
        TextView tv_goodsname = (TextView) view
                .findViewById(R.id.cart_group_item_name_tv);
        TextView tv_price = (TextView) view
                .findViewById(R.id.cart_group_item_price);
        TextView tv_count = (TextView) view
                .findViewById(R.id.cart_group_itemcount_tv);
        Button btn_addCount = (Button) view
                .findViewById(R.id.cart_group_itemcount_btn_add);
        Button btn_subCount = (Button) view
                .findViewById(R.id.cart_group_itemcount_btn_sub);
        Button btn_item_delete = (Button) view
                .findViewById(R.id.cart_group_item_delete_btn);
        ImageView iv_image = (ImageView) view.findViewById(R.id.goods_car_iv_img);
        TextView tv_addinfo = (TextView) view
                .findViewById(R.id.cart_group_item_tv_addinfo);
        ImageView iv_dikou = (ImageView) view.findViewById(R.id.item_cart_iv_dikou_tip);
        ImageView iv_duihuan = (ImageView) view.findViewById(R.id.item_cart_iv_duihuan_tip);
        RelativeLayout rl_shouqin = (RelativeLayout) view.findViewById(R.id.cart_group_itemcount_rl_shouqin);

        ChildViewHolder loHolder = new ChildViewHolder(view_line, cb_goods, tv_goodsname, tv_price, tv_count, btn_addCount,
                btn_subCount, btn_item_delete, iv_tip_goods, iv_image, tv_addinfo,iv_dikou,iv_duihuan,rl_shouqin);

        view.setTag(loHolder);

        if (childPosition == 0) {
            loHolder.moViewLine.setVisibility(View.INVISIBLE);
        } else {
            loHolder.moViewLine.setVisibility(View.VISIBLE);
        }
        // Each row gets its own gesture detector and MyListener, so the shown-delete flag belongs
        // to one row and is lost when the row is inflated again after a refresh.
        final GestureDetector ges = new GestureDetector(moActivity, new MyListener(view));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true takes every touch on the row, so swipes reach the detector. The
                // buttons and checkbox inside still get their own touches first.
                ges.onTouchEvent(event);
                return true;
            }
        });

        final Map<String, Object> goodsMap = getChild(groupPosition, childPosition);
        final Map<String, Object> shopMap = getGroup(groupPosition);
        final String shopName = (String) shopMap.get("shopName");
        final String shopNo = (String) shopMap.get("shopNo");
        String miniCost = (String) shopMap.get("delieryAmount");
        // A missing delivery amount becomes "0", so parseDouble does not fail. The value is only
        // passed on to the database calls.
        if (TextUtils.isEmpty(miniCost)) {
            miniCost = "0";
        }
        final double minCost = Double.parseDouble(miniCost);
        final String goodsNo = (String) goodsMap.get("goodsNo");
        final String goodsName = (String) goodsMap.get("goodsName");
        final double goodsPrice = (Double) goodsMap.get("price");
        final int goodsCount = (Integer) goodsMap.get("count");
        final String saleType = (String) goodsMap.get("saleType");
        final String image_path = (String) goodsMap.get("image_path");
        final String goods_type = (String) goodsMap.get("goodsType");
        final String sale_unit = (String) goodsMap.get("goodsUnit");
        final String add_phone = (String) goodsMap.get("goodsTelNo");
        final String add_contract = (String) goodsMap.get("goodsOrderNo");
        final String add_describe = (String) goodsMap.get("buyDesc");
        final String addInfoDesc = (String) goodsMap.get("addInfoDesc");
        final String isExchange = (String) goodsMap.get("isExchange");
        final String isCoupon = (String) goodsMap.get("isCoupon");

        // The exchange and coupon badges are set only for "1" and are not hidden here for other
        // values.
        if ("1".equals(isExchange)) {
            loHolder.mIvDuihuanTip.setVisibility(View.VISIBLE);
        }
        if ("1".equals(isCoupon)) {
            loHolder.mIvDikouTip.setVisibility(View.VISIBLE);
        }
        // saleType "0" to "3" pick a promotion badge. An empty value clears the image, and any
        // other value leaves the inflated image as it is.
        if (!TextUtils.isEmpty(saleType)) {
            if ("0".equals(saleType)) {
                loHolder.moIvTip.setImageResource(R.drawable.tip_limited_free);
            } else if ("1".equals(saleType)) {
                loHolder.moIvTip.setImageResource(R.drawable.tip_sub_free);
            } else if ("2".equals(saleType)) {
                loHolder.moIvTip.setImageResource(R.drawable.tip_gave_free);
            } else if ("3".equals(saleType)) {
                loHolder.moIvTip.setImageResource(R.drawable.tip_sale_free);
            }
        } else {
            loHolder.moIvTip.setImageDrawable(null);
        }
        ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+image_path, 1), loHolder.mIvGoodsImg, options);
        loHolder.moTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends what -99 with the shop and goods numbers, and ignores fast double taps.
                if (!Utils.isFastDoubleClick()) {
                    Message msg = new Message();
                    msg.what = -99;
                    Map<String,String> map = new HashMap<>();
                    map.put("shopNo",(String) shopMap.get("shopNo"));
                    map.put("goodsNo",goodsNo);
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                }
            }
        });
        loHolder.moTvName.setText(goodsName);
        loHolder.moTvCount.setText(String.valueOf(goodsCount));
        // Goods of type "1" show the price per sale unit and the extra info lines. Other types
        // show only the price.
        if ("1".equals(goods_type)) {
            loHolder.moTvPrice.setText(Utils.goodsPriceStrFormat(String.valueOf(goodsPrice)) + "/" + sale_unit);
            if (TextUtils.isEmpty(add_phone) && TextUtils.isEmpty(add_contract) && TextUtils.isEmpty(add_describe)) {
                loHolder.moTvAddinfo.setVisibility(View.GONE);
            } else {
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(add_phone)) {
                    sb.append("手机号:" + add_phone + "\n");
                }
                if (!TextUtils.isEmpty(add_contract)) {
                    sb.append("合同号:" + add_contract + "\n");
                }
                if (!TextUtils.isEmpty(add_describe)) {
                    // The buyer description is labelled with the item's own addInfoDesc text.
                    sb.append(addInfoDesc + ":" + add_describe + "\n");
                }
                // Removes the last newline. At least one part was added on this branch, so the
                // buffer is never empty here.
                sb.deleteCharAt(sb.length() - 1);
                loHolder.moTvAddinfo.setText(sb.toString());
                loHolder.moTvAddinfo.setVisibility(View.VISIBLE);
            }
        } else {
            loHolder.moTvPrice.setText(Utils.goodsPriceStrFormat(String.valueOf(goodsPrice)));
            loHolder.moTvAddinfo.setVisibility(View.GONE);
        }
        // Same detach, set and reattach order as the group checkbox. The item listener would
        // otherwise change the shop flag during bind.
        loHolder.moCb.setOnCheckedChangeListener(null);
        loHolder.moCb.setChecked((Boolean) goodsMap.get("checked"));
        loHolder.moCb
                .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) loHolder.moCb
                        .getTag());

        if (isNewView) {
            loHolder.moBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Map<String, Object>> dishesrList = (List<Map<String, Object>>) shopMap.get("items");
                    // Removes the goods line by map equality from the live items list of this
                    // shop.
                    dishesrList.remove(getChild(groupPosition, childPosition));
                    if (dishesrList.size() == 0) {
                        // When the shop has no lines left, the whole shop is dropped from the list
                        // and deleteOrder is called for its shopNo, not deleteGoods.
                        moList.remove(shopMap);
                        moCartDbAdapter.deleteOrder((String) shopMap.get("shopNo"));
                    } else {
                        moCartDbAdapter.deleteGoods(shopNo, shopName, minCost, goodsNo, goodsName, 1, goodsPrice, goods_type, sale_unit, add_phone, add_contract, add_describe);
                    }
                    if (getGroupCount() == 0) {
                        mNogoods.showNogoodsTip();//购物车无商品时提示，当删除店铺后用
                    }
                    notifyDataSetChanged();
                }
            });
            // Stores the item's flag, then sets the shop's flag to true only when every item in
            // the shop is checked.
            CompoundButton.OnCheckedChangeListener loCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    goodsMap.put("checked", isChecked);

                    //判断本家店铺是否全选
                    List<Map<String, Object>> llItems = (List<Map<String, Object>>) shopMap.get("items");
                    boolean isShopChecked = true;
                    for (Map<String, Object> map : llItems) {
                        if (!(Boolean) map.get("checked")) {
                            isShopChecked = false;
                            break;
                        }
                    }
                    shopMap.put("checked", isShopChecked);
                    notifyDataSetChanged();
                }
            };
            loHolder.moCb.setOnCheckedChangeListener(loCheckedListener);
            loHolder.moCb.setTag(loCheckedListener);


            loHolder.moBtnMinus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int count = (Integer) goodsMap.get("count");
                    // The count never goes below 1 from this button. The database gets a change of
                    // -1 through addGoodsToCart, and at 1 a dialog suggests swiping left to
                    // delete.
                    if (count > 1) {
                        goodsMap.put("count", count - 1);
                        moCartDbAdapter.addGoodsToCart(shopNo, shopName, minCost, goodsNo, goodsName, -1, goodsPrice, saleType, image_path, goods_type, sale_unit, add_phone, add_contract, add_describe,addInfoDesc,isExchange,isCoupon);
                    } else {
                        Utils.alertInfoDialog(moActivity, mHandler, "不能再减啦！\n可以左滑删除商品哦", -999);
                    }
                    notifyDataSetChanged();
                }
            });
            loHolder.moBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit of 99 is checked against the database's item count before anything
                    // is added.
                    if (moCartDbAdapter.getItemCount() >= 99) {
                        Utils.alertInfoDialog(moActivity, null,
                                "亲，购物车满了，最多只能添加99个商品哦", -1);
                    } else {
                        // For an exchange item, any exchange line of this shop in the stored cart,
                        // which can include the tapped line itself, blocks the increment.
                        if ("1".equals((String) goodsMap.get("isExchange"))) {//规则：在一家店只能兑换一件产品
                            List<Map<String, Object>> list = moCartDbAdapter.getCartData();
                            boolean hasDuihuanFlag = false;
                            if (list != null && list.size() > 0) {
                                List<Map<String, Object>> goodsList = null;
                                for (Map<String, Object> map1 : list) {
                                    if(shopNo.equals((String)map1.get("shopNo"))){//依据shopNo判断
                                        goodsList = (List<Map<String, Object>>) map1.get("items");
                                        break;
                                    }
                                }
                                if (goodsList != null && goodsList.size() > 0) {
                                    for (Map<String, Object> map : goodsList) {
                                        if ("1".equals((String) map.get("isExchange"))) {
                                            hasDuihuanFlag = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (hasDuihuanFlag) {
                                Utils.alertInfoDialog(moActivity,null, "您每次只能兑换1个该商品",-1);
                                return;
                            }
                        }

                        int count = (Integer) goodsMap.get("count");
                        // Adds 1 in memory and passes +1 to the database, keeping both in step
                        // before the refresh.
                        goodsMap.put("count", count + 1);
                        moCartDbAdapter.addGoodsToCart(shopNo, shopName, minCost, goodsNo, goodsName, 1, goodsPrice, saleType, image_path, goods_type, sale_unit, add_phone, add_contract, add_describe,addInfoDesc,isExchange,isCoupon);
                        notifyDataSetChanged();
                    }
                }
            });

        }


        // Resets the sold-out overlay and the controls before the stock rules below decide what to
        // disable.
        loHolder.mRlShouqin.setVisibility(View.GONE);
        loHolder.moCb.setEnabled(true);
        loHolder.moBtnAdd.setEnabled(true);
        loHolder.moBtnMinus.setEnabled(true);
        loHolder.moTvName.setEnabled(true);
        loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.selector_add_n_or_p));


        // Exchange items skip every stock check.
        if(!"1".equals(isExchange)){
            String shengyuNumStr = mShengyuDataMap.get(goodsMap.get("goodsNo"));
            if(TextUtils.isEmpty(shengyuNumStr)){
                // An unknown stock defaults to 99, which matches the 99-item cart limit.
                shengyuNumStr = "99";
            }
            int shengyuNumInt = Integer.parseInt(shengyuNumStr);
            // A stock of zero shows the sold-out overlay and disables the controls. If the item
            // was checked, setChecked(false) fires the item listener, which unchecks the item,
            // recomputes the shop flag and refreshes.
            if(shengyuNumInt == 0){//售罄
                loHolder.mRlShouqin.setVisibility(View.VISIBLE);
                loHolder.moCb.setEnabled(false);
                loHolder.moBtnAdd.setEnabled(false);
                loHolder.moBtnMinus.setEnabled(false);
                loHolder.moTvName.setEnabled(false);
                loHolder.moCb.setChecked(false);
            }else if("1".equals(goods_type)){
                //goodsType为1时用同一商品的总数量和此商品的剩余数量比较
                if(shopMap!=null&&shopMap.size()>0){
                    List<Map<String, Object>> llItems = (List<Map<String, Object>>) shopMap.get("items");
                    if(llItems!=null&&llItems.size()>0){
                        int itemNum = 0;
                        int itemCount=0;
                        for (int i = 0; i < llItems.size(); i++) {
                            if(goodsNo.equals((String)llItems.get(i).get("goodsNo"))){
                                itemNum++;
                                itemCount+=(Integer)llItems.get(i).get("count");
                            }
                        }
                        // With one line for this goods number, that line alone is compared with
                        // the stock. Example: count 7 and stock 5 store count 5 and send -2 to the
                        // database. The early return skips the total check below.
                        if(1==itemNum){//只有一个商品的处理
                            if(goodsCount>=shengyuNumInt){
                                if(goodsCount==shengyuNumInt){//此商品的数量直接等于
                                    loHolder.moBtnAdd.setEnabled(false);
                                    loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.add_gray_2));
                                }else{//商品的数量大于剩余量
                                    loHolder.moBtnAdd.setEnabled(false);
                                    loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.add_gray_2));
                                    goodsMap.put("count", shengyuNumInt);
                                    moCartDbAdapter.addGoodsToCart(shopNo, shopName, minCost, goodsNo, goodsName, -(goodsCount-shengyuNumInt), goodsPrice, saleType, image_path, goods_type, sale_unit, add_phone, add_contract, add_describe,addInfoDesc,isExchange,isCoupon);
                                    notifyDataSetChanged();
                                }
                            }
                            return view;
                        }

                        // With several lines, the total is compared with the stock. Example:
                        // counts 4 and 3 with stock 5 give cha 2. Binding the line with 4 lowers
                        // it to 2, the refresh then finds total 5 equal to stock, and only the
                        // plus button is disabled.
                        if(itemCount>=shengyuNumInt){
                            if(itemCount==shengyuNumInt){//此商品的数量直接等于
                                loHolder.moBtnAdd.setEnabled(false);
                                loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.add_gray_2));
                            }else{//商品的数量大于剩余量
                                loHolder.moBtnAdd.setEnabled(false);
                                loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.add_gray_2));
                                int cha = itemCount-shengyuNumInt;
                                // A line whose count is not above the excess is left as is here.
                                // reloadData removes such lines.
                                if(goodsCount>cha){
                                    goodsMap.put("count", goodsCount-cha);
                                    moCartDbAdapter.addGoodsToCart(shopNo, shopName, minCost, goodsNo, goodsName, -cha, goodsPrice, saleType, image_path, goods_type, sale_unit, add_phone, add_contract, add_describe,addInfoDesc,isExchange,isCoupon);
                                    notifyDataSetChanged();
                                }
                            }
                        }

                    }
                }
            }else{//其他商品类型

                // For other goods types, each line is compared with the stock on its own. An
                // excess is cut back to the stock, in memory and with a negative change in the
                // database.
                if(goodsCount>=shengyuNumInt){
                    if(goodsCount==shengyuNumInt){//此商品的数量直接等于
                        loHolder.moBtnAdd.setEnabled(false);
                        loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.add_gray_2));
                    }else{//商品的数量大于剩余量
                        loHolder.moBtnAdd.setEnabled(false);
                        loHolder.moBtnAdd.setBackground(moActivity.getResources().getDrawable(R.drawable.add_gray_2));
                        goodsMap.put("count", shengyuNumInt);
                        moCartDbAdapter.addGoodsToCart(shopNo, shopName, minCost, goodsNo, goodsName, -(goodsCount-shengyuNumInt), goodsPrice, saleType, image_path, goods_type, sale_unit, add_phone, add_contract, add_describe,addInfoDesc,isExchange,isCoupon);
                        notifyDataSetChanged();
                    }
                }
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selected as list items. Taps are handled by the row's own widgets.
        return false;
    }

    /**
     * 标签-组
     */
    private class GroupViewHolder {
        private LinearLayout moLlTop;
        private CheckBox moCb;
        private TextView moTvName;
        private TextView moTvPrice;
        private Button moBtnCommit;
        private TextView moTvLeftMoney;
        private TextView moTvTipGoods;

        public GroupViewHolder(LinearLayout poLlTop, CheckBox poCb, TextView poTvName, TextView poTvPrice,
                               Button poBtnCommit, TextView poTvLeftMoney, TextView poTvTipGoods) {
            moLlTop = poLlTop;
            moCb = poCb;
            moTvName = poTvName;
            moTvPrice = poTvPrice;
            moBtnCommit = poBtnCommit;
            moTvLeftMoney = poTvLeftMoney;
            moTvTipGoods = poTvTipGoods;
        }
    }

    /**
     * Keeps the child row's views together and is stored as the row's tag. The tag is not read
     * back, because every bind inflates a new row.
     */
    private class ChildViewHolder {
        private View moViewLine;
        private CheckBox moCb;
        private TextView moTvName;
        private TextView moTvPrice;
        private TextView moTvCount;
        private Button moBtnAdd;
        private Button moBtnMinus;
        private Button moBtnDelete;
        private ImageView moIvTip;
        private ImageView mIvGoodsImg;
        private TextView moTvAddinfo; // 附加信息：手机号、合同号和描述
        private ImageView mIvDikouTip;
        private ImageView mIvDuihuanTip;
        private RelativeLayout mRlShouqin;

        public ChildViewHolder(View poViewLine, CheckBox poCb, TextView poTvName, TextView poTvPrice, TextView poTvCount,
                               Button poBtnAdd, Button poBtnMinus, Button poBtnDelete, ImageView poIv, ImageView ivGoodsImg, TextView poTvAddinfo,
                               ImageView poIvDikouTip,ImageView poIvDuihuanTip,RelativeLayout poRlShouqin) {
            moViewLine = poViewLine;
            moCb = poCb;
            moTvName = poTvName;
            moTvPrice = poTvPrice;
            moTvCount = poTvCount;
            moBtnAdd = poBtnAdd;
            moBtnMinus = poBtnMinus;
            moBtnDelete = poBtnDelete;
            moIvTip = poIv;
            mIvGoodsImg = ivGoodsImg;
            moTvAddinfo = poTvAddinfo;
            mIvDikouTip = poIvDikouTip;
            mIvDuihuanTip = poIvDuihuanTip;
            mRlShouqin = poRlShouqin;
        }

    }


    /**
     * 手势监听类，左滑显示删除按钮，右滑隐藏
     */
    private class MyListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * Records whether this row is currently slid left with delete visible, so one left fling
         * opens it and one right fling closes it.
         */
        private boolean mbIsDeleteShow = false;
        private View v;

        public MyListener(View v) {
            this.v = v;
        }

        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The inner item layout is what moves. The delete button is a sibling that is shown
            // and hidden around the animation.
            final View loView = v.findViewById(R.id.cart_group_item_ll_item);
            final View loBtnDel = v.findViewById(R.id.cart_group_item_delete_btn);
            // Slides by 110 dp converted to pixels, in 300 ms. setFillAfter keeps the row drawn at
            // its final offset after the animation ends.
            TranslateAnimation loAnimLeft = new TranslateAnimation(0, -Utils.dip2px(moActivity, 110), 0, 0);
            TranslateAnimation loAnimRight = new TranslateAnimation(-Utils.dip2px(moActivity, 110), 0, 0, 0);
            loAnimLeft.setDuration(300);
            loAnimRight.setDuration(300);
            loAnimLeft.setFillAfter(true);
            loAnimRight.setFillAfter(true);
            loAnimLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loBtnDel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end of the left slide, plus, minus and the name tap are disabled so
                    // that taps on the moved row do not change the count.
                    loView.layout(loView.getLeft(), loView.getTop(), loView.getRight(), loView.getBottom());
                    loView.findViewById(R.id.cart_group_itemcount_btn_add).setEnabled(false);
                    loView.findViewById(R.id.cart_group_itemcount_btn_sub).setEnabled(false);
                    loView.findViewById(R.id.cart_group_item_name_tv).setClickable(false);
                }
            });
            loAnimRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loView.layout(loView.getLeft(), loView.getTop(), loView.getRight(), loView.getBottom());
                    loView.findViewById(R.id.cart_group_itemcount_btn_add).setEnabled(true);
                    loView.findViewById(R.id.cart_group_itemcount_btn_sub).setEnabled(true);
                    loView.findViewById(R.id.cart_group_item_name_tv).setClickable(true);
                    loBtnDel.setVisibility(View.GONE);
                }
            });
            // Any leftward movement opens the row and any rightward movement closes it. The flag
            // stops a second left fling from running the animation again.
            if (e1.getX() - e2.getX() > 0 && !mbIsDeleteShow) {
                loView.startAnimation(loAnimLeft);
                mbIsDeleteShow = true;
                loView.setEnabled(false);
                loBtnDel.setEnabled(true);
            } else if ((e2.getX() - e1.getX() > 0 && mbIsDeleteShow)) {
                v.findViewById(R.id.cart_group_item_ll_item).startAnimation(loAnimRight);
                mbIsDeleteShow = false;
                loView.setEnabled(true);
                loBtnDel.setEnabled(false);
            }
            // Returning false does not stop the touch listener, which already returns true for
            // every event.
            return false;
        }
    }


}
