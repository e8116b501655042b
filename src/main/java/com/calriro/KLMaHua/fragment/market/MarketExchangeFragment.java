/*
 * Gift exchange form. It shows one gift, lets the user pick how many to redeem against their
 * points, collects the delivery details the gift's type needs, and hands the filled submit item to
 * the verify screen. setItem must be called before onActivityCreated, which reads the item at once
 * and relies on the views bound by initLayoutInfo. onClick moves the count and the remaining
 * points together, preNext checks the inputs and copies them into submitItem, and the area picker
 * returns its choice through afterSelect.
 */
package com.calriro.KLMaHua.fragment.market;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.StringUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.customview.UIHelper;
import com.calriro.customview.addressList.AddressListFragment;
import com.calriro.project.ProjectApplication;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MarketExchangeFragment  extends AbsFragment implements AddressListFragment.AddressAfterSelectInterface {

    public final static String  TAG= MarketExchangeFragment.class.getName();

    private LinearLayout addressLayout;
    private EditText mobile_text, gift_count,street_text,receive_user_text;
    public TextView area_edit;
    private TextView gift_title,gift_score,user_score;
    private Button nextBtn,plusBtn,minusBtn;
    private ImageView gift_thumb;
    /**
     * gift_cnt is the number of gifts chosen. userScore is the points left after paying for that
     * count, while the user's total stays in item.userScore.
     */
    private int gift_cnt=0,userScore;
    /**
     * Gift being exchanged. onActivityCreated reads it at once, so it must be set before then.
     */
    private MarketPullModel.GiftItem item;
    public void setItem(MarketPullModel.GiftItem item) {
        this.item = item;

    }

    private LinearLayout mobileLayout;
    private EditText mobile_edit_text;
    private TextView address_str;
    private EditText qq_edit_text;
    private TextView qq_tip_id;
    private LinearLayout qqLayout;

    /**
     * Holds the choice and the delivery details. It is created in onActivityCreated, filled by
     * afterSelect and preNext, and passed to the verify screen.
     */
    private MarketPullModel.GiftSubmitItem submitItem;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment MarketExchangeFragment.
     */
    public static MarketExchangeFragment newInstance() {
        MarketExchangeFragment fragment = new MarketExchangeFragment();

        return fragment;
    }

    public MarketExchangeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCustomTitle(R.string.market_sw);
        // A new submit item is made each time this runs, so any area already chosen into the old
        // one is dropped.
        submitItem=new MarketPullModel.GiftSubmitItem();

        // userScore starts as the total and is reduced below by the cost of the starting count of
        // one.
        userScore=item.userScore;
        nextBtn.setOnClickListener(this);
        gift_title.setText(item.title);

        ImageLoader.getInstance().displayImage(item.thumb, gift_thumb);

        gift_score.setText(StringUtils.getPriceStr(item.score));

        // Plus and minus are bound here rather than in initLayoutInfo, so code that uses them,
        // such as onChangeSkin, relies on this method having run first.
        plusBtn=(Button)findViewById(R.id.gift_plus);
        minusBtn=(Button)findViewById(R.id.gift_minus);

        plusBtn.setOnClickListener(this);
        minusBtn.setOnClickListener(this);

        // item.score is a numeric string that is parsed on every use. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if(item!=null){
            submitItem.giftItem=item;

            // Example: userScore 250 and score "100" gives count 1 with 150 left, and both buttons
            // stay enabled. With userScore 150, 50 is left, below one more gift, so both buttons
            // are disabled. With userScore 80, the count stays 0 and next, plus and minus are
            // disabled.
            if(userScore>=Integer.valueOf(item.score)){
                gift_cnt=1;
                gift_count.setText(""+gift_cnt);
                userScore=userScore-Integer.valueOf(item.score);
                if(userScore<Integer.valueOf(item.score)){
                    plusBtn.setEnabled(false);
                    minusBtn.setEnabled(false);
                }
            }else{
                nextBtn.setEnabled(false);
                plusBtn.setEnabled(false);
                minusBtn.setEnabled(false);
            }
        }
        // Shows the points left after the starting count, not the user's total.
        user_score.setText(StringUtils.getPriceStr(String.valueOf(userScore)));


        // Type 2 swaps the address block for a single mobile field. Type 3 hides the address block
        // and shows the QQ field with an HTML notice. Any other type leaves the layout's
        // visibility as it is.
        if(item.type == 2 ){ //mobile
            addressLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            address_str.setText(R.string.receive_mobile);
        }else if(item.type == 3 ){ //qq
            addressLayout.setVisibility(View.GONE);
            address_str.setText(R.string.market_qq);

            String  qq_tips="<p><h5>礼品兑换须知</h5>为了防止QQ号码填写错误，请您在兑换Q币时主动联系我们，我们会尽快为您充值，联系<font color='#fe7f69'>QQ："+"100000001"+"</font>；<br/>没有通过QQ联系我们的用户，我们会在5个工作日联系您，为您充值Q币；"+"</p>";
            // Html.fromHtml turns the paragraph, heading, line break and coloured font tags of the
            // notice into styled text.
            qq_tip_id.setText(Html.fromHtml(qq_tips));
            qqLayout.setVisibility(View.VISIBLE);
        }

        // Each input gets its own listener. After a tap it scrolls the form to the bottom and
        // focuses that field again.
        street_text.setOnTouchListener(new TextOnTouchListener());
        receive_user_text.setOnTouchListener(new TextOnTouchListener());
        mobile_text.setOnTouchListener(new TextOnTouchListener());
        mobile_edit_text.setOnTouchListener(new TextOnTouchListener());
        qq_edit_text.setOnTouchListener(new TextOnTouchListener());

    }


    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {

    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {

    }

    @Override
    public int getContentView() {
        return  R.layout.klmh_market_exchange;
    }

    @Override
    public int getBottomContentView() {
        return 0;
    }

    @Override
    protected void initLayoutInfo() {
        area_edit=(TextView)findViewById(R.id.curr_area_id);
        address_str=(TextView)findViewById(R.id.address_str);
        addressLayout=(LinearLayout)findViewById(R.id.address_layout);
        qqLayout=(LinearLayout)findViewById(R.id.qq_layout);
        mobileLayout=(LinearLayout)findViewById(R.id.mobile_layout) ;

        street_text=(EditText)findViewById(R.id.curr_address_id);
        receive_user_text=(EditText)findViewById(R.id.curr_user_id);
        mobile_text=(EditText)findViewById(R.id.curr_mobile_id);

        gift_title=(TextView)findViewById(R.id.gift_title);

        gift_thumb=(ImageView)findViewById(R.id.gift_thumb);
        gift_score=(TextView)findViewById(R.id.gift_score);
        user_score=(TextView)findViewById(R.id.available_cnt_str);
        gift_count=(EditText)findViewById(R.id.gift_count);
        nextBtn=(Button)findViewById(R.id.next_step_id);
        qq_tip_id=(TextView)findViewById(R.id.qq_tip_id);

        mobile_edit_text=(EditText)findViewById(R.id.mobile_edit_text);
        qq_edit_text=(EditText)findViewById(R.id.qq_edit_text);
    }

    @Override
    protected void initClickListener() {
        // Only the area field is wired here. The next, plus and minus buttons get their listeners
        // in onActivityCreated.
        area_edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Parsed on every click, including clicks on views that never use the price.
        int scoreTmp=Integer.valueOf(item.score);
        switch (v.getId()){
            case R.id.gift_plus:

                // The cap is the total points divided by the price, rounded down. For example, 350
                // at 100 allows at most 3. Reaching the cap only updates the buttons and leaves
                // the count alone.
                if(gift_cnt==item.userScore/Integer.valueOf(item.score)){
                    plusBtn.setEnabled(false);
                    minusBtn.setEnabled(true);
                }else{
                    gift_cnt=gift_cnt+1;
                    userScore=userScore-scoreTmp;
                    // Plus stays enabled only while another gift fits in what is left. With 150
                    // left at 100 it stays on; one more step leaves 50 and turns it off.
                    plusBtn.setEnabled(userScore>=scoreTmp);
                    gift_count.setText(""+gift_cnt);
                    user_score.setText(StringUtils.getPriceStr("" + userScore));
                    minusBtn.setEnabled(true);
                }

            break;
            case R.id.gift_minus:
                // The count never drops below 1 through this button. At 1, only the button states
                // change.
                if(gift_cnt==1){
                    plusBtn.setEnabled(true);
                    minusBtn.setEnabled(false);
                }else{
                    gift_cnt=gift_cnt-1;
                    userScore=userScore+scoreTmp;
                    plusBtn.setEnabled(userScore>=scoreTmp);
                    // Minus turns off once the count is back to 1. For example, going from 2 to 1
                    // disables it.
                    minusBtn.setEnabled(gift_cnt!=1);
                    gift_count.setText(""+gift_cnt);
                    user_score.setText(StringUtils.getPriceStr("" + userScore));
                }

                break;
            case R.id.curr_area_id:
                // Opens the area picker, which reports its choice back through afterSelect.
                com.calriro.customview.addressList.AddressListFragment listFragment = com.calriro.customview.addressList.AddressListFragment.newInstance();
                listFragment.setAfterSelectInterface(this);
                BaseOpen(false, com.calriro.customview.addressList.AddressListFragment.TAG, listFragment);
                break;
            case R.id.next_step_id:
                // Moves on only when preNext accepts the inputs. Otherwise preNext has already
                // shown a message and focused the empty field.
                if(preNext()){
                   MarketExchangeVerifyFragment fragment= MarketExchangeVerifyFragment.newInstance();
                    fragment.setItem(submitItem);
                    BaseOpen(false, MarketExchangeVerifyFragment.TAG, fragment);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks the fields the gift type needs. Type 1 needs area, street, receiver and mobile, type
     * 2 needs only a mobile number, and every other type needs a QQ number. On the first blank
     * field it shows a toast naming that field, focuses it where it is an edit field, and returns
     * false. When all are filled, it copies them and the count into submitItem and returns true.
     */
    private boolean preNext(){
        String pleaseInput="请输入";
        if(item.type==1){ //实物
            // Blank means empty after trimming, so a field holding only spaces fails the check.
            if (area_edit.getText() == null || "".equals(area_edit.getText().toString().trim())) {
                ToastUtil.show(ProjectApplication.mContext,pleaseInput+getResources().getString(R.string.curr_area));
                return false;
            }

            if( (street_text.getText() == null || "".equals(street_text.getText().toString().trim()))){
                ToastUtil.show(ProjectApplication.mContext,pleaseInput+getResources().getString(R.string.curr_address));
                street_text.requestFocus();
                return false;
            }

            if( (receive_user_text.getText() == null || "".equals(receive_user_text.getText().toString().trim()))){
                ToastUtil.show(ProjectApplication.mContext,pleaseInput+getResources().getString(R.string.receive_user));
                receive_user_text.requestFocus();
                return false;
            }

            if( (mobile_text.getText() == null || "".equals(mobile_text.getText().toString().trim()))){
                ToastUtil.show(ProjectApplication.mContext,pleaseInput+getResources().getString(R.string.receive_mobile));
                mobile_text.requestFocus();
                return false;
            }

           // The street is stored untrimmed. The full address joins the area text and the
           // untrimmed street with no separator, so area "ABC" plus street " 5 Road" gives "ABC 5
           // Road".
           submitItem.street=street_text.getText().toString();
            submitItem.receive_user= receive_user_text.getText().toString().trim();
            submitItem.receive_address=area_edit.getText().toString()+street_text.getText().toString();
            submitItem.receive_mobile=mobile_text.getText().toString().trim();
        }else if(item.type==2){//点卡
            if( (mobile_edit_text.getText() == null || "".equals(mobile_edit_text.getText().toString().trim()))){
                ToastUtil.show(ProjectApplication.mContext,pleaseInput+getResources().getString(R.string.receive_mobile));
                mobile_edit_text.requestFocus();
                return false;
            }
            submitItem.receive_mobile=mobile_edit_text.getText().toString().trim();
        }else{//q币
            if( (qq_edit_text.getText() == null || "".equals(qq_edit_text.getText().toString().trim()))){
                ToastUtil.show(ProjectApplication.mContext,getResources().getString(R.string.market_qq));
                qq_edit_text.requestFocus();
                return false;
            }
            submitItem.receive_qq=qq_edit_text.getText().toString().trim();
        }
        // The count is recorded for every type, but only once that type's fields pass.
        submitItem.gift_cnt=gift_cnt;
        return true;
    }

    @Override
    public void afterSelect(Object param) {

        // Expects a value with at least three slash-separated parts, taken in order as province,
        // city and county. Fewer parts throw ArrayIndexOutOfBoundsException. The shown text drops
        // the slashes, so "P/C/D" displays as "PCD".
        if (area_edit != null&&param!=null) {
            String[] addreArr=param.toString().split("/");
            submitItem.province=addreArr[0];
            submitItem.city=addreArr[1];
            submitItem.county=addreArr[2];
            area_edit.setText(param.toString().replace("/", ""));
        }

    }

    @Override
    public void reload() {

    }

    @Override
    public void onChangeSkin(int skinId) {
        // Reapplies the current skin's alpha, colours and backgrounds to the buttons, input
        // fields, labels, sections and dividers.
        super.onChangeSkin(skinId);
        nextBtn.setAlpha(UIHelper.getTouchAlpha());
        plusBtn.setAlpha(UIHelper.getTouchAlpha());
        minusBtn.setAlpha(UIHelper.getTouchAlpha());
        gift_title.setTextColor(UIHelper.getDefaultTextViewColor());

        gift_count.setBackgroundResource(UIHelper.getEditTextBgColor());
        gift_count.setHintTextColor(UIHelper.getEditTextHintColor());
        gift_count.setTextColor(UIHelper.getEditTextColor());

        area_edit.setBackgroundResource(UIHelper.getEditTextBgColor());
        area_edit.setHintTextColor(UIHelper.getEditTextHintColor());
        area_edit.setTextColor(UIHelper.getEditTextColor());

        street_text.setBackgroundResource(UIHelper.getEditTextBgColor());
        street_text.setHintTextColor(UIHelper.getEditTextHintColor());
        street_text.setTextColor(UIHelper.getEditTextColor());

        receive_user_text.setBackgroundResource(UIHelper.getEditTextBgColor());
        receive_user_text.setHintTextColor(UIHelper.getEditTextHintColor());
        receive_user_text.setTextColor(UIHelper.getEditTextColor());

        mobile_text.setBackgroundResource(UIHelper.getEditTextBgColor());
        mobile_text.setHintTextColor(UIHelper.getEditTextHintColor());
        mobile_text.setTextColor(UIHelper.getEditTextColor());

        qq_edit_text.setBackgroundResource(UIHelper.getEditTextBgColor());
        qq_edit_text.setHintTextColor(UIHelper.getEditTextHintColor());
        qq_edit_text.setTextColor(UIHelper.getEditTextColor());
        mobile_edit_text.setBackgroundResource(UIHelper.getEditTextBgColor());
        mobile_edit_text.setHintTextColor(UIHelper.getEditTextHintColor());
        mobile_edit_text.setTextColor(UIHelper.getEditTextColor());

        ((TextView)findViewById(R.id.market_dhsl)).setTextColor(UIHelper.getDefaultTextViewColor());
        ((TextView)findViewById(R.id.market_kysl)).setTextColor(UIHelper.getDefaultTextViewColor());
        ((TextView)findViewById(R.id.market_lpjg)).setTextColor(UIHelper.getDefaultTextViewColor());
        user_score.setTextColor(UIHelper.getDefaultTextViewColor());
        address_str.setTextColor(UIHelper.getDefaultTextViewColor());
        ((TextView)findViewById(R.id.available_cnt_id)).setTextColor(UIHelper.getDefaultTextViewColor());
        ((TextView)findViewById(R.id.mb_str)).setTextColor(UIHelper.getDefaultTextViewColor());


        findViewById(R.id.market_title).setBackgroundResource(UIHelper.getDefaultLayoutColor());
        findViewById(R.id.market_info_layout).setBackgroundResource(UIHelper.getDefaultLayoutColor());
        addressLayout.setBackgroundResource(UIHelper.getDefaultLayoutColor());
        qqLayout.setBackgroundResource(UIHelper.getDefaultLayoutColor());
        mobileLayout.setBackgroundResource(UIHelper.getDefaultLayoutColor());
        // Divider views are looked up by name at run time, market_v0 through market_v10, eleven in
        // all. Each one must exist in the layout for its background to be set.
        for(int i=0;i<11;i++){
            findViewById(CommTool.getRID("market_v"+i, "id", ProjectApplication.mContext)).setBackgroundResource(UIHelper.getLayoutSplitColor());
        }



    }

    /**
     * Scrolls the form and refocuses a tapped field after a delay.
     */
    class TextOnTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final   EditText fv=(EditText)v;
            // The Handler is bound to the looper of the thread that handles the touch, and the
            // scroll and refocus run 200 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView)getContentScrollView()).fullScroll(ScrollView.FOCUS_DOWN);
                    fv.requestFocus();
                }
            }, 200L);
            // Returning false leaves the touch unconsumed, so the field still handles it normally.
            return false;
        }
    }
}
