/*
 * Backs a list of gift packs held as HashMap rows. It binds each row to an inflated item layout
 * and lets the user request a gift card from the server. applyForGift shows a blocking loading
 * dialog, builds a signed request and hands it to HttpHelper with a shared GiftCardCallback. That
 * callback dismisses the dialog and writes the returned card number into the row at
 * selectedPosition. getView then restyles any row holding a card_num as already claimed.
 */
package com.braveren.android.sdk.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braveren.android.sdk.request.GiftApplyParams;
import com.braveren.android.sdk.request.HttpRequest;
import com.braveren.android.sdk.parser.ResponseParser;
import com.braveren.android.sdk.util.DialogUtil;
import com.braveren.android.sdk.util.HttpHelper;
import com.braveren.android.sdk.util.ResourceUtil;
import com.braveren.android.sdk.util.ResponseCallback;
import com.braveren.android.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftAdapter extends BaseAdapter {
	   Activity activity;
	   ArrayList gifts;
	   protected LoadingDialog dialog;
	   private Integer serverId;
	   private Integer userId;
	   private String roleId;
	   private String token;
	   private String appKey;
	   private String deviceId;
	   private String secret;
	   /**
	    * Row index the callback writes the returned card number into. It has to point at the gift
	    * being applied for before the response arrives, or another row is updated.
	    */
	   int selectedPosition;
	   private int defaultIconRes = android.R.drawable.ic_dialog_info;
	   /**
	    * One callback instance is shared by every request, so overlapping requests all report into
	    * the same adapter state.
	    */
	   private ResponseCallback requestCallback = new GiftCardCallback(this);
     
    public GiftAdapter(Activity activity, Integer serverId, Integer userId, String userToken, String appKey, String deviceId, String roleId, String secret)
    {
        this.activity = activity;
        this.gifts = new ArrayList();
        this.serverId = serverId;
        this.userId = userId;
        this.token = userToken;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.secret = secret;
        this.roleId = roleId;
    }
    /**
     * Creates the dialog lazily once and reuses it. Back presses and outside taps cannot dismiss
     * it, so it stays up until dismissLoadingDialog runs from the callback.
     */
    private void showLoadingDialog() {
        if (dialog == null) {
        	dialog = new LoadingDialog(activity);
        	dialog.setCancelable(false);
        	dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }
    /**
     * Static, so it can be used without an adapter. It uses the older text ClipboardManager, which
     * stores plain text only, then shows a short toast naming the gift.
     */
    public  static void copyGiftCode(Context context, String giftCode, String giftName) {
       ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE); 
       cmb.setText(giftCode);
       Toast.makeText(context, giftName + "的激活码已复制", Toast.LENGTH_SHORT).show();
     }

    void showDialog(String title,String msg){
    	DialogUtil.showDialog(activity, title, msg, defaultIconRes, null, null, false);
    }
   /**
    * The isShowing check makes a callback that arrives with no visible dialog do nothing.
    */
   final  void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public HashMap getGift(int index)
    {
        if (gifts != null)
        {
            // Throws IndexOutOfBoundsException for an index outside the list, and each row is cast
            // to HashMap without a check.
            return (HashMap)gifts.get(index);
        }
        else
        {
            return null;
        }
    }

    public void applyForGift(String giftId)
    {
    	showLoadingDialog();
    	int nonce = DialogUtil.getNonce();
    	String time = DialogUtil.getTime();
    	// The signature input is the plain concatenation of userId, roleId, deviceId, appKey,
    	// serverId, token and nonce, in that order. For example, userId 7, roleId "r1" and nonce
    	// 42 give "7r1…42", and a null Integer appends as the text null.
    	String paramsStr = new StringBuilder().append(userId).append(roleId).append(deviceId).append(appKey).append(serverId).append(token).append(nonce).toString();
    	// The secret is appended only to the signed string and is not passed to GiftApplyParams,
    	// so it reaches the request only through the sign.
    	String params = new StringBuilder().append(paramsStr).append(secret).toString();
    	String sign = DialogUtil.makeSign(params);
    	GiftApplyParams giftApplyParams = new GiftApplyParams(giftId, serverId, roleId, userId, appKey, deviceId, token, nonce, time, sign);
    	HttpRequest httpRequest = new HttpRequest("https://sdk-api.example/sdk/ext/apply_gift.php", this.activity, giftApplyParams, new ResponseParser());
    	// The result and any error go to requestCallback, which dismisses the loading dialog on
    	// both paths.
    	HttpHelper.sendRequest(this.activity, httpRequest, requestCallback);
   }
    
    public void addGifts(ArrayList gift, boolean success)
    {
        // A failed or null batch adds nothing, but the list is still refreshed.
        if ((gift != null) && success)
        {
            gifts.addAll(gift);
        }

        notifyDataSetChanged();
    }

    @Override
	public int getCount() {
    	return  gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted ahead of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        GiftViewHolder viewHolder = null;
        HashMap gift = getGift(position); 
        // Inflates the layout and looks up child views only for a new row; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) { 
          convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity,"sq_person_gift_detail"), null);
          viewHolder = new GiftViewHolder(this);
          viewHolder.nameView = (TextView) convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_detail_name")); 
          viewHolder.numView = (TextView) convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_detail_num")); 
          viewHolder.contentView = (TextView) convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_detail_content"));
          viewHolder.introduceView = (TextView) convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_detail_introduce"));
          viewHolder.getButton = (Button) convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_detail_btn_get"));
          viewHolder.bottomLine =  convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_botton_line"));
          viewHolder.itemBackground = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(activity,"sq_person_gift_xlist_item_bg"));
          convertView.setTag(viewHolder);
        } else { 
          viewHolder = (GiftViewHolder) convertView.getTag(); 
        } 
            
        // Every visual attribute is reset on each bind, because a recycled view keeps the styling
        // of the row it showed before.
        viewHolder.getButton.setTextColor(Color.parseColor("#000000"));
        viewHolder.numView.setTextColor(Color.parseColor("#B8B8B8"));
        viewHolder.numView.setBackgroundResource(ResourceUtil.getDrawableId(activity,"sq_login_et_bg"));
		// This fixed title is overwritten below by gift_name.
		viewHolder.nameView .setText("新手礼包"); 
		viewHolder.nameView.setTextColor(Color.parseColor("#d13b01"));
		viewHolder.contentView .setTextColor(Color.parseColor("#000000"));
		 viewHolder.contentView .setText("查看详情");
		viewHolder.contentView .getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		 viewHolder.contentView .getPaint().setAntiAlias(true);
		 viewHolder.introduceView .setText("领取详情");
		 viewHolder.introduceView .setTextColor(Color.parseColor("#000000"));
		 viewHolder.introduceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		 viewHolder.introduceView .getPaint().setAntiAlias(true);
		 viewHolder.nameView .setText((String) gift.get("gift_name"));
		  // A non-null card_num marks a claimed gift, which shows the code, the grey background
		  // and the copy label. Otherwise the code field is cleared, so a recycled row does not
		  // keep another gift's code.
		  if(gift.get("card_num") != null){
			  viewHolder.numView .setText((String) gift.get("card_num"));
			  viewHolder.bottomLine.setBackgroundColor(Color.parseColor("#F5F5F5"));
			  viewHolder.itemBackground.setBackgroundColor(Color.parseColor("#d3d3d3"));
			  viewHolder.getButton.setText("点击复制");
		   }else{
			   viewHolder.numView .setText("");
			    viewHolder.bottomLine.setBackgroundColor(Color.parseColor("#8E8E8E"));
			   viewHolder.itemBackground.setBackgroundColor(Color.parseColor("#F7F7F7"));
			   viewHolder.getButton.setText("领   取");
		   }
		  // Listeners are recreated on each bind so they hold this row's position and map, not
		  // those of the view's previous row.
		  viewHolder.getButton .setOnClickListener(new GiftButtonClickListener(this,  viewHolder, position, gift));
		  viewHolder.contentView.setOnClickListener(new GiftDescClickListener(this,gift));
		  viewHolder.introduceView.setOnClickListener(new GiftStepsClickListener(this,gift));
	     return convertView; 
	    } 	}
