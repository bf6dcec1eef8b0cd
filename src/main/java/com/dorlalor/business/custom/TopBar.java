/*
 * A custom title bar built from layout XML, which inflates the top_bar layout into itself and
 * offers a title, a left button and two right buttons whose images, text and clickability can be
 * set. All three buttons send clicks to this view's onClick, which passes each click to the
 * OnBtnPressed callback stored for that button. With no left callback, the left button calls
 * onBackPressed on the hosting Activity. With no right callback, a right button does nothing.
 */
package com.dorlalor.business.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlalor.business.R;

/**
 * 首页，商品详情页面的标题栏（可复用控件）
 */
public class TopBar extends RelativeLayout implements View.OnClickListener {

    private ImageView leftBtnIv;
    private TextView titleTv;
    private ImageView rightBtnIv;
    private ImageView rightBtnIv2;
    private TextView rightBtnTv;

    private View rightBtn;
    private View rightBtn2;

    /**
     * Set by createTopBar before initView runs, because initView needs it to get the inflater.
     */
    private Context mContext = null;
    private RelativeLayout v;

    private OnBtnPressed onLeftBtnPressed;
    private OnBtnPressed onRightBtnPressed;
    private OnBtnPressed onRightBtnPressed2;


    /**
     * This is the only constructor, so the bar is created from layout XML and inflates its
     * children right away.
     */
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        //createTopBar一个方法初始化View
        this.createTopBar(context);
    }

    public void createTopBar(Context context) {
        mContext = context;
        this.initView();
    }

    public void initView() {
        // With this bar as the root and attaching on, inflate adds the layout's views under the
        // bar and returns the bar itself, so v is this TopBar.
        v = (RelativeLayout) ((LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.top_bar, this);
        titleTv = (TextView) v.findViewById(R.id.tv_title);
        rightBtnTv = (TextView) v.findViewById(R.id.tv_btn_right);
        rightBtnIv = (ImageView) v.findViewById(R.id.iv_btn_right);
        rightBtnIv2 = (ImageView) v.findViewById(R.id.iv_btn_right2);
        leftBtnIv = (ImageView) v.findViewById(R.id.iv_btn_left);
        rightBtn = v.findViewById(R.id.btn_right);
        rightBtn2 = v.findViewById(R.id.btn_right2);
        // The left button and the two right buttons route to onClick here; the left image can
        // also get its own listener through setLeftBtnIvOnclickListener.
        v.findViewById(R.id.btn_left).setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightBtn2.setOnClickListener(this);
    }

    public void setLeftBtnIvOnclickListener(View.OnClickListener oc) {
        leftBtnIv.setOnClickListener(oc);
    }


    /**
     * A null title hides the text view. Any other string, including an empty one, shows it.
     */
    public void setCenterTitle(String strtitle) {
        if (strtitle == null) {
            titleTv.setVisibility(GONE);
        } else {
            titleTv.setVisibility(VISIBLE);
            titleTv.setText(strtitle);
        }
    }


    // 右键的根据资源id进行动态设置
    public void setRightBtnImage(int resId) {
        rightBtnIv.setImageResource(resId);
    }

    public void setRightBtnImage2(int resId) {
        rightBtnIv2.setImageResource(resId);
    }

    public void cancelLeftBtnImage() {
        leftBtnIv.setVisibility(GONE);
    }

    // 右上角按钮设置文字
    public void setRightBtnText(String text) {
        rightBtnTv.setText(text);
    }

    // 获得右上角按钮的text
    public String getRightBtnText() {
        return rightBtnTv.getText().toString();
    }

    // 右边的按钮无效
    public void setRightBtnDisabled() {
        // Only stops clicks and leaves the button's look unchanged; nothing here makes it
        // clickable again.
        rightBtn.setClickable(false);
    }

    // 右边的按钮无效
    public void setRightBtn2Disabled() {
        rightBtn2.setClickable(false);
    }

    // 点击事件的代理器
    public void setOnLeftBtnPressed(OnBtnPressed onLeftBtnPressed) {
        this.onLeftBtnPressed = onLeftBtnPressed;
    }

    /**
     * Replaces both the left callback and the first right callback; passing null for the left one
     * brings back the back-press behaviour.
     */
    public void setOnBtnPressed(OnBtnPressed onLeftBtnPressed, OnBtnPressed onRightBtnPressed) {
        this.onLeftBtnPressed = onLeftBtnPressed;
        this.onRightBtnPressed = onRightBtnPressed;
    }

    public void setOnRightBtnPressed(OnBtnPressed onRightBtnPressed) {
        this.onRightBtnPressed = onRightBtnPressed;
    }

    public void setOnRightBtnPressed2(OnBtnPressed onRightBtnPressed2) {
        this.onRightBtnPressed2 = onRightBtnPressed2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // This fallback casts the context to Activity, so the bar must sit in an Activity
                // context or a ClassCastException is thrown.
                if (onLeftBtnPressed == null) {
                    ((Activity) getContext()).onBackPressed();
                } else {
                    onLeftBtnPressed.onPressed();
                }
                break;
            case R.id.btn_right:
                if (onRightBtnPressed != null) {
                    onRightBtnPressed.onPressed();
                }
                break;
            case R.id.btn_right2:
                if (onRightBtnPressed2 != null) {
                    onRightBtnPressed2.onPressed();
                }
                break;
            default:
                break;
        }
    }

    // 用于处理左右按钮事件
    public interface OnBtnPressed {
        public void onPressed();
    }

}
