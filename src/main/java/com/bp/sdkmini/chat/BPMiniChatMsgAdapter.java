/*
 * Binds a list of chat messages, each a map of string keys to string values, to rows of one layout
 * that holds both a "my message" half and a "friend message" half. getView picks a half from the
 * "ismyMsg" value, points the shared view fields at that half through initMyViews or
 * initFriendViews, then fills time, avatar, send status and content by "msgtype". The view fields
 * belong to the adapter, not to a row, so they are valid only for the row currently being bound.
 * Click handlers come from the owner through the setters and are attached with the row's map as
 * the view tag, so a handler finds its message with getTag.
 */
package com.bp.sdkmini.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkmini.R;
import com.bp.sdkmini.util.BPMiniDateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class BPMiniChatMsgAdapter extends BaseAdapter {

    private Context context = null;

    private LayoutInflater layoutInflater = null;

    /**
     * Replaced in the constructor by the caller's own list, so later changes to that list show
     * after the adapter is told its data changed.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();


    /**
     * The message map of the row being bound; reassigned on each getView call.
     */
    private HashMap<String, String> map = new HashMap<>();

    private RelativeLayout timeLayout = null;
    // 消息内容外层布局
    private LinearLayout myMsgLayout = null;
    // 头像
    private ImageView headImageView = null;
    // 图片按钮
    private ImageView picImageView = null;

    private TextView sendTimeTextView = null;

    private TextView msgStatusMark = null;

    private TextView chatMsgTextView = null;

    private RelativeLayout picLayout = null;

    private TextView positionTextView = null;

    private LinearLayout audioLayout = null;

    private TextView soundLengthTextView = null;

    private ImageButton audioButton = null;

    private LinearLayout friendChatMsgLayout = null;

    private LinearLayout guanZhuLayout = null;

    private LinearLayout enterCrowLayout = null;

    /**
     * Each listener stays null until its setter runs, and getView attaches whatever value is
     * current, so setters should be called before rows are drawn.
     */
    private View.OnClickListener headImageOnClickListener = null;

    private View.OnClickListener audioOnClickListener = null;

    private View.OnClickListener reSendOnClickListener = null;

    private View.OnClickListener imageClickListener = null;

    private View.OnClickListener textClickListener = null;

    private View.OnClickListener msgLayoutClickListener = null;

    private View.OnLongClickListener textCopyListener = null;

    // 图片加载器
    protected ImageLoader imageLoader = null;

    /**
     * Avatar options: a default head icon while loading, for an empty URI and on failure, caching
     * in memory and on disk, RGB_565 to use two bytes per pixel, and corners rounded with radius
     * 5.
     */
    private DisplayImageOptions headOptions = null;

    private DisplayImageOptions imageOptions = null;

    private BPMiniExpressionHandler expressionHandler = null;

    public BPMiniChatMsgAdapter(Context context,
                                ArrayList<HashMap<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
        layoutInflater = LayoutInflater.from(this.context);

        expressionHandler = new BPMiniExpressionHandler(this.context);

        imageLoader = ImageLoader.getInstance();

        headOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bp_head_icon_default)
                .showImageForEmptyUri(R.drawable.bp_head_icon_default)
                .showImageOnFail(R.drawable.bp_head_icon_default).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5)).build();

        // Chat picture options: same caching and bitmap config as avatars, with a default chat
        // picture and no rounding.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bp_default_chat_pic)
                .showImageForEmptyUri(R.drawable.bp_default_chat_pic)
                .showImageOnFail(R.drawable.bp_default_chat_pic).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the message map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so any recycled view fits, but every visibility, text,
        // tag and listener it carries may belong to an earlier row and has to be set again below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.bp_chat_msg_adapter,
                    null);
        }

        LinearLayout myChatLayout = (LinearLayout) convertView
                .findViewById(R.id.personal_my_chat_layout);

        LinearLayout friendChatLayout = (LinearLayout) convertView
                .findViewById(R.id.personal_friend_chat_layout);

        map = dataList.get(position);

        // "ismyMsg" must be present in every map; a null value throws on equals.
        String isMyMsg = map.get("ismyMsg");

        if (isMyMsg.equals("Y")) {
            myChatLayout.setVisibility(View.VISIBLE);
            friendChatLayout.setVisibility(View.GONE);
            // Must run before showMsgStatus and the tag calls below, because it binds
            // msgStatusMark and myMsgLayout to this row.
            initMyViews(convertView);

            String msgStatus = map.get("msgstatus");

            // "msgstatus" must be a decimal number string, since showMsgStatus parses it with
            // Integer.parseInt.
            showMsgStatus(msgStatus, map);

            // Only failed messages (status 2) tag the bubble with their map, so the click listener
            // can find the message to resend. Other rows clear the tag a recycled view may hold.
            if (msgStatus.equalsIgnoreCase("2")) {

                myMsgLayout.setTag(map);
            } else {
                myMsgLayout.setTag(null);
            }

            // The listener is attached to every own message, so it must cope with a null tag on
            // rows that did not fail.
            myMsgLayout.setOnClickListener(msgLayoutClickListener);

        } else {
            friendChatLayout.setVisibility(View.VISIBLE);
            myChatLayout.setVisibility(View.GONE);
            // Binds only the friend half's views; myMsgLayout and msgStatusMark keep whatever they
            // pointed to before.
            initFriendViews(convertView);
        }
        // headImageView points to the avatar of whichever half init just bound.
        headImageView.setOnClickListener(headImageOnClickListener);

        // Resets the friend half to plain message display; each layout is checked for null before
        // its visibility changes.
        switchView();

        // 显示头像
        String headImageName = map.get("image");
        imageLoader.displayImage(headImageName, headImageView, headOptions);

        // 显示时间
        String msgTime = map.get("time");
        String showTime = map.get("showTime");

        // Both values come straight from the map; showMsgTime decides from showTime whether the
        // time line is shown at all.
        showMsgTime(msgTime, showTime);

        String msgType = map.get("msgtype");
        // "msgtype" must be present; type "4" and any value other than "1", "2" or "3" leave the
        // content views exactly as the recycled view had them.
        if (msgType.equals("4")) {
            // 类型4不更新内容
        } else if (msgType.equals("2")) {// 图片
            setMsgTextViewVisible(false);
            setAudioViewVisible(false);
            setPicViewVisible(true);

            positionTextView.setVisibility(View.GONE);
            // Resets the picture to wrap its content on both axes, replacing any params the view
            // held before.
            picImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            if (isMyMsg.equals("Y")) {
                String picLocalPath = map.get("picLocalPath");
                if (picLocalPath != null) {

                    picImageView.setTag(picLocalPath);
                    String localpicFile = "file://" + picLocalPath;
                    imageLoader.displayImage(localpicFile, picImageView,
                            imageOptions);
                }
            } else {
                String picName = map.get("picname");
                if (picName != null) {

                    // Names without "http:" or "https:" are treated as relative and get the
                    // download path prepended.
                    if (!picName.contains("http:") && !picName.contains("https:")) {

                        picName = BPMiniServerPath.DOWNLOAD_PIC_PATH + picName;
                    }
                    imageLoader.displayImage(picName, picImageView, imageOptions);
                }
            }


            // The map becomes the final tag, so the image click listener receives the whole
            // message.
            picImageView.setTag(map);
            picImageView.setOnClickListener(imageClickListener);

        } else if (msgType.equals("3")) {// 声音
            setMsgTextViewVisible(false);
            setPicViewVisible(false);
            setAudioViewVisible(true);

            // The audio click listener reads this map through getTag to know which recording to
            // handle.
            audioLayout.setTag(map);

            String soundLength = map.get("soundlength");
            // The length is shown with a trailing double quote, e.g. "5" becomes 5". With no
            // "soundlength" the text view's visibility and text are left unchanged.
            if (soundLength != null) {
                soundLengthTextView.setVisibility(View.VISIBLE);
                soundLengthTextView.setText(soundLength + "\"");
            }
            // 点击事件
            audioLayout.setOnClickListener(audioOnClickListener);

        } else if (msgType.equals("1")) {// 文字
            setPicViewVisible(false);
            setAudioViewVisible(false);
            // Text rows set the text view visible directly rather than through
            // setMsgTextViewVisible.
            chatMsgTextView.setVisibility(View.VISIBLE);



            String msgContent = map.get("content");


            // Messages containing expressions are cleared first and then filled by
            // parseExpressions on the view itself; others get the raw content as plain text.
            boolean isParse = expressionHandler.containsExpression(msgContent);


            if (isParse) {

                chatMsgTextView.setText("");

                expressionHandler.parseExpressions(chatMsgTextView, msgContent);

            } else {

                chatMsgTextView.setText(msgContent);
            }


            // 点击事件
            chatMsgTextView.setTag(map);
            chatMsgTextView.setOnClickListener(textClickListener);

            // The long-click listener is attached only to text rows and gets the same view, whose
            // tag is the map.
            chatMsgTextView.setOnLongClickListener(textCopyListener);

        }

        return convertView;
    }

    /**
     * Shows the time line only when showTime is "Y". Otherwise it is made INVISIBLE, not GONE, so
     * the row keeps the space the time line takes.
     */
    private void showMsgTime(String msgTime, String showTime) {
        if (showTime != null && showTime.equals("Y")) {
            timeLayout.setVisibility(View.VISIBLE);
            if (BPMiniChatHelper.isNotNull(msgTime)) {

                int timeLength = msgTime.trim().length();
                // Only the first ten characters are kept, e.g. "1700000000123" becomes
                // "1700000000".
                if (timeLength > 10) {
                    msgTime = msgTime.trim().substring(0, 10);
                }

                // The trimmed, shortened string is handed to BPMiniDateUtil for display.
                String time = BPMiniDateUtil.strToDateFormat(msgTime.trim());
                sendTimeTextView.setText(time);
            }

        } else {
            timeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps 0, 1, 2 and 3 to a status mark. Only status 2 makes the mark clickable and carries the
     * map for the resend listener; any other number leaves the mark as it was. A non-numeric or
     * null status makes parseInt throw NumberFormatException.
     */
    private void showMsgStatus(String msgStatus, HashMap<String, String> map) {

        int status = Integer.parseInt(msgStatus);
        if (status == 0) {// 正在发送
            msgStatusMark.setText("正在发送");
            msgStatusMark
                    .setBackgroundResource(R.drawable.bp_send_ok);
            // setClickable(false) stops a recycled mark that still holds the resend listener from
            // reacting to taps.
            msgStatusMark.setClickable(false);
        } else if (status == 1) {// 发送成功
            msgStatusMark.setText("已发送");
            msgStatusMark
                    .setBackgroundResource(R.drawable.bp_send_ok);
            msgStatusMark.setClickable(false);
        } else if (status == 2) {// 发送失败
            msgStatusMark.setText("");
            msgStatusMark
                    .setBackgroundResource(R.drawable.bp_alert);
            msgStatusMark.setClickable(true);
            msgStatusMark.setTag(map);
            msgStatusMark.setOnClickListener(reSendOnClickListener);

        } else if (status == 3) {
            msgStatusMark.setText("已读");
            msgStatusMark
                    .setBackgroundResource(R.drawable.bp_send_ok);
            msgStatusMark.setClickable(false);
        }

    }

    /**
     * The setters only store the listener; rows bound afterwards pick it up in getView.
     */
    public void setHeadImageOnClickListener(
            View.OnClickListener headImageOnClickListener) {
        this.headImageOnClickListener = headImageOnClickListener;
    }

    public void setAudioOnClickListener(View.OnClickListener audioOnClickListener) {
        this.audioOnClickListener = audioOnClickListener;
    }

    public void setReSendOnClickListener(View.OnClickListener reSendOnClickListener) {
        this.reSendOnClickListener = reSendOnClickListener;
    }

    public void setImageOnClickListener(View.OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setTextOnClickListener(View.OnClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    public void setTextCopyListener(View.OnLongClickListener textCopyListener) {
        this.textCopyListener = textCopyListener;

    }

    public void setMsgLayoutOnClickListener(View.OnClickListener msgLayoutClickListener) {

        this.msgLayoutClickListener = msgLayoutClickListener;

    }

    /**
     * Hides the two extra friend layouts if they are showing and brings back the friend message
     * layout if it was hidden; each check uses whichever views were bound last.
     */
    private void switchView() {
        if (guanZhuLayout != null && guanZhuLayout.getVisibility() == View.VISIBLE) {

            guanZhuLayout.setVisibility(View.GONE);
        }

        if (enterCrowLayout != null && enterCrowLayout.getVisibility() == View.VISIBLE) {
            enterCrowLayout.setVisibility(View.GONE);
        }

        if (friendChatMsgLayout != null && friendChatMsgLayout.getVisibility() == View.GONE) {

            friendChatMsgLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows or hides the audio layout and its button together so they stay in step.
     */
    private void setAudioViewVisible(boolean isVisible) {

        if (isVisible) {
            audioLayout.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.VISIBLE);

        } else {

            audioLayout.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the picture layout and its image view together.
     */
    private void setPicViewVisible(boolean isVisible) {

        if (isVisible) {

            picLayout.setVisibility(View.VISIBLE);
            picImageView.setVisibility(View.VISIBLE);

        } else {

            picLayout.setVisibility(View.GONE);
            picImageView.setVisibility(View.GONE);

        }
    }

    private void setMsgTextViewVisible(boolean isVisible) {

        if (isVisible) {

            chatMsgTextView.setVisibility(View.VISIBLE);

        } else {

            chatMsgTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Points the shared fields at the own-message half of this row; it must be called on each
     * getView for own messages, since the fields may still refer to another row.
     */
    private void initMyViews(View convertView) {

        myMsgLayout = (LinearLayout) convertView
                .findViewById(R.id.hy_chat_msg_show);

        timeLayout = (RelativeLayout) convertView
                .findViewById(R.id.my_time_line_layout);

        sendTimeTextView = (TextView) convertView
                .findViewById(R.id.hy_chat_msg_time_textView);

        chatMsgTextView = (TextView) convertView
                .findViewById(R.id.hy_chat_msg_textView);

        headImageView = (ImageView) convertView
                .findViewById(R.id.hy_chat_headImage_btn);

        picImageView = (ImageView) convertView
                .findViewById(R.id.my_image);

        picLayout = (RelativeLayout) convertView
                .findViewById(R.id.my_pic_layout);

        audioLayout = (LinearLayout) convertView
                .findViewById(R.id.audioLayout);

        soundLengthTextView = (TextView) convertView
                .findViewById(R.id.audio_play_time);

        audioButton = (ImageButton) convertView
                .findViewById(R.id.audioShow);

        positionTextView = (TextView) convertView
                .findViewById(R.id.my_detail_adr);

        msgStatusMark = (TextView) convertView
                .findViewById(R.id.msg_mark);

    }

    /**
     * Points the shared fields at the friend half of this row, including friendChatMsgLayout,
     * which only this method binds.
     */
    private void initFriendViews(View convertView) {

        timeLayout = (RelativeLayout) convertView
                .findViewById(R.id.friend_time_line_layout);

        sendTimeTextView = (TextView) convertView
                .findViewById(R.id.friend_chat_msg_time_textView);

        chatMsgTextView = (TextView) convertView
                .findViewById(R.id.friend_chat_msg_textView);

        friendChatMsgLayout = (LinearLayout) convertView
                .findViewById(R.id.friend_chat_msg_layout);

        headImageView = (ImageView) convertView
                .findViewById(R.id.hy_chat_friend_headImage_btn);

        picLayout = (RelativeLayout) convertView
                .findViewById(R.id.friend_pic_layout);

        audioLayout = (LinearLayout) convertView
                .findViewById(R.id.chat_frient_audioLayout);

        audioButton = (ImageButton) convertView
                .findViewById(R.id.chat_friend_audioShow);

        soundLengthTextView = (TextView) convertView
                .findViewById(R.id.friend_audio_play_time);

        positionTextView = (TextView) convertView
                .findViewById(R.id.friend_detail_adr);

        picImageView = (ImageView) convertView
                .findViewById(R.id.friend_image_view);

    }

}
