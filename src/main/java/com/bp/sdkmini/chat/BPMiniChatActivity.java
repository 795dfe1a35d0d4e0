/*
 * Runs a one-to-one chat between the logged-in user and an account identified by the game id.
 * Messages are kept as rows of the SQLite table personalchat and shown through
 * BPMiniChatMsgAdapter over chatMsgList, a list of string maps. A new message is appended to the
 * list and saved with status "0", then uploaded on a worker thread whose result is written back to
 * both the map and the row. Incoming rows are read when an "onlineService" broadcast arrives,
 * older rows load five per pull-down, and a timer pings the push service. Worker threads change
 * views only by posting codes to the main-thread handler.
 */
package com.bp.sdkmini.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniFunction;
import com.bp.sdkmini.R;
import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.push.BPMiniPushService;
import com.bp.sdkmini.util.BPMiniSentiveFilter;
import com.bp.sdkmini.util.BPMiniToast;
import com.bp.sdkmini.util.BPMiniUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The UI thread, the send threads, the volume-sampling thread and the timer thread all share this
 * activity's fields, notably handler, the maps inside chatMsgList, and isRecord.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
@SuppressLint({ "HandlerLeak", "InlinedApi" }) 
public class BPMiniChatActivity extends Activity implements
		OnRefreshListener2<ListView> {

	// Voice bubble button of the message most recently tapped; playRecordedVoice and its
	// completion listener swap its background between the playing animation and the idle icon.
	ImageButton audioBtn;

	private String myUid = null;
	// Replaced by BPMiniCommon.getGameId in initChatParameters when a user id is present; initObj
	// refuses to open the chat if it ends up null or the text "null".
	private String friendUid = "398";
	private String myNickName = null;
	private String friendNickName = null;
	// Set to empty in initChatParameters and written into the image field of every message this
	// user sends.
	private String myHeadImage = "cc";
	private TextView commonTitle = null;

	private ImageButton voiceImageBtn = null;
	private ImageButton moreImageBtn = null;
	private Button pressVoiceBtn = null;
	private EditText chatMsgEditText = null;
	private Button msgSendBtn = null;

	private TextView commonRightTextView = null;
	private TextView commonLeftTextView = null;

	private RelativeLayout expressionLayout = null;
	private BPMiniScrollLayout expressionScrollLayout = null;
	private BPMiniPageControlView expressionPageControlView = null;
	// Index of the expression page on screen, 0 or 1, kept current by DataLoading;
	// expressionListener uses it to turn a cell position into an expression number.
	private int currentIndex = 0;

	private PullToRefreshListView mPullToRefreshListView = null;

	private RelativeLayout moreOperRelativeLayout = null;
	private GridView moreOperGridView = null;

	private BPMiniChatMsgAdapter chatMsgAdapter = null;
	// Backing list of the adapter. History is inserted at the front and new messages are appended.
	// Each map's msgstatus is "0" pending or unread, "1" sent or received, "2" failed, or "3"
	// read.
	private ArrayList<HashMap<String, String>> chatMsgList = null;
	// Scratch buffer: getScrollData clears and refills it with one page, and the
	// LOAD_HISTORY_CHAT_MSG case copies it to the front of chatMsgList.
	private ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
	private ListView chatMsgListView = null;

	private SQLiteDatabase db = null;
	private BPMiniDBUtil dbUtil = null;

	// Number of stored rows between the two users, set by updateChatMsgCount; with viewCount, the
	// page size of five, it decides which rows each pull-down loads.
	private int totalNum = 0;
	private int viewCount = 5;

	// True while the text box is shown; switchInputTextView flips it.
	private boolean isTextInput = true;

	private File myRecAudioFile = null;
	private MediaRecorder mediaRecorder = null;
	// Set only after MediaRecorder.start succeeds and cleared in stopRecordVoice. The sampling
	// thread loops while it is true, and ACTION_DOWN starts the seconds counter only when it is
	// true.
	private boolean isRecord = false;
	// Microphone level images for levels 0 to 4, filled by initLevel; soft references let the
	// system reclaim them, in which case setVolume keeps the old background.
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

	// Whole seconds the record button has been held, counted by soundRunnable and reset to 0 after
	// each recording that reached one second.
	private int soundlength = 0;
	private Dialog recordDialog = null;
	private View microAnimView = null;
	private LinearLayout audioBgLayout = null;
	private MediaPlayer player = new MediaPlayer();
	// True when the next tap on a voice bubble starts playback, false while a clip plays so that
	// the next tap pauses it; the completion listener sets it back to true.
	private boolean isPlay = true;

	private Thread soundBGThread = null;

	// Path of the resized gallery picture, kept across the preview activity and sent when that
	// activity returns IMAGE_PREVIEW_RESULT_CODE.
	private String preViewPath = null;
	private BPMiniExpressionHandler expressionHandler = null;

	private ChatBroadCastReceiver chatBroadCastReceiver = null;

	private View handleFailedView = null;
	private Dialog reSendDialog = null;
	private TextView deleteFailedMsgTextView = null;
	private TextView reSendTextView = null;
	private TextView cancelReSendTextView = null;

	private BPMiniCopyHelper copyHelper = null;

	private PopupWindow pastePopupWindow = null;
	private View pasteView = null;
	private TextView pasteTextView = null;

	private PopupWindow onlineServicePopWindow = null;
	private View onlineServiceView = null;
	private TextView faqTextview = null;
	private TextView callServicerTextView = null;
	private TextView clearChatTextView = null;

	// Parallel to gridViewTitles: index 0 opens the expression panel, 1 the gallery and 2 the
	// camera, the same positions MoreItemListener switches on.
	private int[] gridViewImageId = { R.drawable.bp_add_icon_smile,
			R.drawable.bp_add_icon_pic, R.drawable.bp_add_icon_photo };
	private String[] gridViewTitles = { "表情", "图片", "拍照" };

	// Vertical dots per inch of the screen; in portrait, the first history load stacks the list
	// from the bottom only at 190 or more.
	private float screenYDpi = 0;

	// Intent extra read in initChatParameters. Null selects slide-from-bottom animations and a
	// text back label; any other value selects push animations and a back icon.
	private String enterFlag = null;
	// Copied into each new message map. endResponse sets it back to "0" and re-enables the input
	// buttons when the user sends "QT" while it is "1".
	private String autoResponse = "0";
	
	// Map key holding the send time in seconds for messages created in this session; rows read
	// from the database lack it, so addNewMsgNotShow falls back to "time".
	public static final String COMPARE_TIME = "compareTime";

	private BPMiniSentiveFilter sentiveFilter = null;

	// Message codes handled by handler besides the BPMiniWhats ones: the timer posts
	// KEEP_PUSH_ALIVE and sendToServer posts END_AUTO_RESPONSE.
	public static final int KEEP_PUSH_ALIVE = 10002;
	public static final int END_AUTO_RESPONSE = 1110;
	
	// Set to this activity in onCreate and used as the context for dialogs, the database helper,
	// adapters and push pings.
	private static Context chatContext = null;
	
	
	// Created on the main thread as a field, so every case runs there; background threads post
	// codes here instead of touching views.
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Follows every getScrollData call, both the first page from initObj and each
			// pull-down page; the page goes before the rows already shown.
			case BPMiniWhats.LOAD_HISTORY_CHAT_MSG:
				// 加载历史记录后更新界面
				chatMsgList.addAll(0, historyList);
				int size = chatMsgList.size();
				
				// pullNum is 1 only for the first page, so the list then stacks from the bottom
				// and scrolls to new rows; later pages use normal mode so prepending does not jump
				// to the end. Example: four stored rows plus the welcome message give size 5,
				// above 4, so a portrait screen with ydpi 200 stacks from the bottom.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if ((pullNum - 1) == 0 && size > 4) {
                        if (screenYDpi >= 190f) {
                            chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            chatMsgListView.setStackFromBottom(true);
                        }
                    } else {
                        chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        chatMsgListView.setStackFromBottom(false);
                    }
                } else {
                    if ((pullNum - 1) == 0 && size > 2) {
                        chatMsgListView
                                .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        chatMsgListView.setStackFromBottom(true);
                    } else {
                        chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        chatMsgListView.setStackFromBottom(false);
                    }
                }
				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPMiniWhats.LOAD_DATA_OVER:
				showMsg("数据已加载完");
				break;
			case BPMiniWhats.CHG_RECORD_BG:
				// The sampling thread puts an Integer level from 0 to 4 in obj.
				int level = (Integer) msg.obj;
				setVolume(level);
				break;
			case BPMiniWhats.REFRESH_CHAT_ADAPTER:
				// 消息显示列表更新并滚动到底部
				chatMsgListView
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPMiniWhats.NETWORK_EXCEPTION:
				showMsg("请检查网络是否连接");
				break;
			case BPMiniWhats.SDCARD_NOT_EXIST:
				showMsg("SD卡不存在");
				break;
			case BPMiniWhats.CLOSE_PULL_FRESH:
				mPullToRefreshListView.onRefreshComplete();
				break;
			case BPMiniWhats.REFRESH_NORMAL_SCROLL_STATE:
				chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPMiniWhats.FAILED_TO_GET_GPS:
				showMsg("GPS获取失败,请检查定位功能");
				break;
			case BPMiniWhats.MOVE_UP_TO_CANCEL_SEND:
				showMsg("已通过上滑取消语音发送");
				break;
			case BPMiniWhats.TOO_SHORT_VOICE_LENGTH:
				showMsg("录音时间太短");
				break;
			case BPMiniWhats.RESEND_CHAT_MSG:
				// Both failed-message cases close the bottom dialog first and clear reSendMap
				// after acting on the map passed in obj.
				reSendDialog.dismiss();
				@SuppressWarnings("unchecked")
				HashMap<String, String> reSendMsgMap = (HashMap<String, String>) msg.obj;
				reSendChatMsg(reSendMsgMap);
				reSendMap = null;
				break;
			case BPMiniWhats.DEL_FAILED_MSG:
				reSendDialog.dismiss();
				@SuppressWarnings("unchecked")
				HashMap<String, String> failedSendMsgMap = (HashMap<String, String>) msg.obj;
				// remove uses HashMap equality, so it drops the first entry with the same keys and
				// values, normally the tapped message itself.
				chatMsgList.remove(failedSendMsgMap);
				chatMsgAdapter.notifyDataSetChanged();
				delMsgFromDB(failedSendMsgMap);
				reSendMap = null;
				break;
			case BPMiniWhats.NOT_SEND_MSG_FOR_BLACK:
				// 黑名单
				showMsg("对方已将你加入黑名单，不能向他发送信息");
				break;
			case BPMiniWhats.CLEAR_ONLINE_CHAT_MSG:
				// Clears the screen, then deletes both directions of this conversation from the
				// database; the welcome message goes too, since it lived only in the list.
				chatMsgList.clear();
				chatMsgAdapter.notifyDataSetChanged();
				clearOnlineServiceMsg();
				closeOnlineServicePopWindow();
				break;
			case END_AUTO_RESPONSE:
				@SuppressWarnings("unchecked")
				HashMap<String, String> msgMap = (HashMap<String, String>) msg.obj;
				endResponse(msgMap);
				break;
			case KEEP_PUSH_ALIVE:
				// Posted by the timer every ten seconds, so the ping runs on the main thread.
				BPMiniPushService.actionPing(chatContext);
				break;
			default:
				break;
			}
		}
	};

	private AnimationDrawable animationDrawable = null;
	private BPMiniMusicController musicController = null;
	private boolean isBGPlaying = false;

	// One click listener for every button and popup entry; it dispatches on which view was
	// clicked.
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == voiceImageBtn) {
				if (isTextInput) {
					// Switching to voice hides the keyboard; switching back to text reopens it.
					switchInputTextView(true);
					hideSoftKeyBoard();
				} else {
					switchInputTextView(false);
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.SHOW_IMPLICIT);
				}
			} else if (v == moreImageBtn) {
				switchInputTextView(false);
				showMoreOperLayout();
			} else if (v == msgSendBtn) {
				// Sending closes the panels and keyboard, then sends only a non-empty trimmed
				// text.
				switchInputTextView(false);
				hideBottomLayout();
				hideSoftKeyBoard();

				// 发送聊天文本消息
				String msgContent = String.valueOf(chatMsgEditText.getText())
						.trim();
				if (!msgContent.equals("")) {

					// Filtering happens before the map is built, so the list, the database and the
					// server all get the filtered text.
					msgContent = sentiveFilter.filterSentiveWords(msgContent);
					HashMap<String, String> map = addChatTextMsg(msgContent);

					chatMsgEditText.setText("");
					// The row must be saved with status 0 before sending, because
					// updateSendedMsgStatus finds it by its content and msgstatus 0.
					saveChatMsgToDB(map);
					sendChatMsg(map);
				}
			} else if (v == commonLeftTextView) {
				finish();
				// The exit animation mirrors the entry animation chosen in onCreate.
				if (enterFlag == null) {
					overridePendingTransition(0, R.anim.bp_slide_out_to_bottom);
				} else {
					overridePendingTransition(0, R.anim.bp_push_right_out);
				}
				BPMiniFunction.exitBackGame();
			} else if (v == commonRightTextView) {
				showOnlineServicePopWindow();
			} /* 以下为重新发送信息处理 */
			else if (v == deleteFailedMsgTextView) {
				// Both entries hand reSendMap to the handler, which dismisses the dialog and
				// performs the delete or the resend.
				handler.obtainMessage(BPMiniWhats.DEL_FAILED_MSG, reSendMap).sendToTarget();
			} else if (v == reSendTextView) {
				handler.obtainMessage(BPMiniWhats.RESEND_CHAT_MSG, reSendMap).sendToTarget();
			} else if (v == cancelReSendTextView) {
				reSendDialog.dismiss();
			} else if (v == pasteTextView) {
				// 粘贴已复制的内容
				String pasteContent = copyHelper.getCopyMsg(myUid);
				// copyHelper keeps copied text per user id; paste inserts it at the cursor.
				paste(chatMsgEditText, pasteContent);
				closePastePopWindow();
			} else if (v == faqTextview) {
				enterFAQPage();
				closeOnlineServicePopWindow();
			} else if (v == callServicerTextView) {
				callServicerDialog = new BPMiniCallServicerDialog(chatContext);
				callServicerDialog.show();
				closeOnlineServicePopWindow();
			} else if (v == clearChatTextView) {
				clearOnlineChatMsg();
			}
		}

	};
	private BPMiniCallServicerDialog callServicerDialog = null;

	// Touch Y of ACTION_DOWN and of the latest move on the record button. stopRecordVoice cancels
	// sending when the finger rose 100 pixels or more; down at 400 and up at 280 gives 120, so the
	// clip is dropped.
	int startYPoint = 0;
	int endYPoint = 0;
	/** 录音按钮触屏事件 */
	private OnTouchListener recordBtnOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Recording starts only when external storage exists; the Y origin is recorded either
			// way.
			case MotionEvent.ACTION_DOWN:
				if (BPMiniChatHelper.sdCardExist()) {
					recordVoice();
					// soundRunnable adds one second each tick; ACTION_UP removes it, so
					// soundlength counts whole seconds held. A recorder that failed to start
					// counts none, so nothing is sent.
					if (isRecord) {
						handler.postDelayed(soundRunnable, 1000);
					}
					recordDialog.show();
					// The level dialog is sized to 210 by 210 dp, converted to pixels for this
					// screen.
					int w = BPMiniChatHelper.dip2px(chatContext, 210);
					int h = BPMiniChatHelper.dip2px(chatContext, 210);
					recordDialog.getWindow().setLayout(w, h);
				} else {
					handler.sendEmptyMessage(BPMiniWhats.SDCARD_NOT_EXIST);
				}
				startYPoint = endYPoint = (int) event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends like a release: stopRecordVoice reads soundlength to decide
			// whether to send, and only then is the counter stopped.
			case MotionEvent.ACTION_UP:
				stopRecordVoice();
				recordDialog.dismiss();
				handler.removeCallbacks(soundRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				endYPoint = (int) event.getY();
				break;

			default:
				break;
			}
			// Returning false leaves the event to the button's own handling, such as its pressed
			// state.
			return false;
		}
	};
	/** 录音计时，每秒加一 */
	private Runnable soundRunnable = new Runnable() {
		@Override
		public void run() {
			soundlength++;
			// Reposts itself every second until ACTION_UP removes it from the handler.
			handler.postDelayed(this, 1000);
		}
	};

	/*************************** 以下为按钮点击监听 ***************************/

	private View.OnClickListener audioBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag holds the tapped message's map.
			HashMap<String, String> map = (HashMap<String, String>) v.getTag();
			String msgStatus = map.get("msgstatus");
			String isMyMsg = map.get("ismyMsg");

			// A failed message of this user opens the resend dialog instead of playing.
			if (msgStatus.equalsIgnoreCase("2") && isMyMsg.equals("Y")) {
				reSendMap = map;
				showReSendDialog();
			} else if (BPMiniChatHelper.sdCardExist()) {
				boolean isMyVoice = false;
				LinearLayout audioLayout = (LinearLayout) v;
				String audioName = null;
				if (isMyMsg.equals("Y")) {
					isMyVoice = true;
					// The voice button is child 1 of the bubble for this user's messages and child
					// 0 for the other side's; own clips use audioLocalPath, the other side's use
					// the server soundfile name.
					audioBtn = (ImageButton) (audioLayout.getChildAt(1));
					audioName = map.get("audioLocalPath");
				} else {
					isMyVoice = false;
					audioBtn = (ImageButton) (audioLayout.getChildAt(0));
					audioName = map.get("soundfile");
				}

				// Own recordings play from their local path; other names are resolved through the
				// network audio cache.
				if (isMyVoice) {
					playRecordedVoice(new File(audioName), isMyVoice);
				} else {
					String audioPath = BPMiniChatHelper
							.getNetAudioFile(audioName);
					playRecordedVoice(new File(audioPath), isMyVoice);
				}
			} else {
				showMsg("未安装SD卡，不支持语音播放");
			}
		}
	};

	private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, String> map = (HashMap<String, String>) v.getTag();
			String msgStatus = map.get("msgstatus");
			String isMyMsg = map.get("ismyMsg");
			if (msgStatus.equalsIgnoreCase("2") && isMyMsg.equalsIgnoreCase("Y")) {
				reSendMap = map;
				showReSendDialog();
			} else if (!map.get("msgtype").equals("4")) {
				// Reached only for non-location messages; the preview gets the local path for this
				// user's pictures and the server name otherwise.
				String picName = map.get("picname");
				if (isMyMsg.equalsIgnoreCase("Y")) {
					picName = map.get("picLocalPath");
				}
				Intent intent = new Intent(chatContext, BPMiniImagePreviewActivity.class);
				intent.putExtra("picName", picName);

				startActivity(intent);
			}
		}
	};

	private OnClickListener textOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, String> map = (HashMap<String, String>) v.getTag();
			// A text bubble reacts to a tap only when it is this user's failed message.
			if (map.get("ismyMsg").equalsIgnoreCase("Y") && map.get("msgstatus").equalsIgnoreCase("2")) {
				reSendMap = map;
				showReSendDialog();
			}
		}
	};

	private OnLongClickListener textCopyListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long press offers to copy the message content; returning false reports the long
			// press as not consumed.
			HashMap<String, String> map = (HashMap<String, String>) v.getTag();
			String chatMsg = map.get("content");
			showCopyDialog(chatMsg);
			return false;
		}
	};

	private OnClickListener msgLayoutOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag may be null, so it is checked before the cast.
			Object obj = v.getTag();
			if (obj != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) v
						.getTag();
				String isMyMsg = map.get("ismyMsg");
				String msgStatus = map.get("msgstatus");
				if (isMyMsg.equalsIgnoreCase("Y") && msgStatus.equalsIgnoreCase("2")) {
					reSendMap = map;
					showReSendDialog();
				}
			}
		}
	};

	private OnClickListener headImageOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			enterPersonalInfo(friendUid);
		}
	};

	// Message the resend dialog acts on; each failed-message tap stores it here, and the handler
	// clears it after the delete or resend.
	private HashMap<String, String> reSendMap = null;

	private OnClickListener reSendOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, String> sendMap = (HashMap<String, String>) v.getTag();
			// The tag holds the failed message's map.
			reSendMap = sendMap;
			showReSendDialog();
		}
	};

	private OnTouchListener hideBottomTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the message list closes the keyboard and panels and returns to text
			// input, without consuming the touch, so the list still scrolls.
			hideAllBottomViews();
			return false;
		}
	};

	private OnItemClickListener expressionListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Page 0 yields positions 0 to 27 and page 1 is shifted by 28; position 27 on page 0,
			// and cell 20 of page 1, which becomes 48, act as delete keys.
			if (currentIndex == 1) {
				position += 28;
			}
			if (position == 27 || position == 48) {
				String content = chatMsgEditText.getText().toString();
				int index = chatMsgEditText.getSelectionStart();
				String tempMsg = delExpressions(
						content, index);

				// delExpressions returns null when no expression tag ends at the cursor, and the
				// text then stays as is; otherwise the shortened text is rebuilt through
				// parseExpressions.
				if (tempMsg != null) {
					chatMsgEditText.setText("");
					expressionHandler
							.parseExpressions(
									chatMsgEditText,
									tempMsg);
				}
			} else {
				// Other cells hand their expression number to handleBiaoQing for the input box.
				expressionHandler
						.handleBiaoQing(
								chatMsgEditText,
								position);
			}
		}

	};

	// 长按聊天文本输入框,粘贴选项监听
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the EditText's built-in selection
			// handling does not run and only the paste popup appears.
			if (v == chatMsgEditText) {
				getPastePopupWindow();
				// Shown 15 pixels below the input box.
				pastePopupWindow.showAsDropDown(chatMsgEditText, 0, 15);
			}
			return true;
		}
	};

	// 聊天文本输入框触摸事件
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == chatMsgEditText) {
				// Only the panels are hidden; returning false lets the box take focus and place
				// the cursor.
				hideBottomLayout();
			}
			return false;
		}
	};

	// Order matters. initChatParameters sets enterFlag, myUid and the friend fields, which the
	// animation, copyHelper and initViews read. initViews must precede initListeners and initObj,
	// which use its views. updateReceivedMsgStatus needs the database opened in initObj.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatContext = BPMiniChatActivity.this;
		// 屏幕方向设定
		BPMiniFunction.setScreenOrientation(this);
		// The keyboard is hidden whenever the window gets focus, including on return to this
		// screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 聊天界面获取intent传递过来的参数
		initChatParameters();
		
		// 打开动画
		if (enterFlag == null) {
			overridePendingTransition(R.anim.bp_slide_in_from_bottom, R.anim.bp_no_change_animation);
		} else {
			overridePendingTransition(R.anim.bp_push_left_in, R.anim.bp_no_change_animation);
		}
		
		setContentView(R.layout.bp_personal_chat);
		
		sentiveFilter = new BPMiniSentiveFilter(chatContext);

		// A daemon Timer thread; onDestroy cancels it.
		mTimer = new Timer(true);
		startPushTimer();

		// Read once; used only when the first history page is shown.
		screenYDpi = getResources().getDisplayMetrics().ydpi;
		// 表情管理对象
		expressionHandler = new BPMiniExpressionHandler(chatContext);
		// 复制助手对象
		copyHelper = new BPMiniCopyHelper(chatContext, myUid);
		// 初始化所有控件对象
		initViews();
		// 控件事件监听对象
		initListeners();
		// 表情选择信息
		loadExpressionsData();
		// 初始化必要参数对象信息,聊天记录展示
		initObj();
		updateReceivedMsgStatus();
	}

	// Besides the layout's views, this inflates detached views that are reused later: the
	// microphone level view for recordDialog, the failed-message sheet placed in reSendDialog, and
	// the contents of the paste and "more" popups.
	private void initViews() {
		commonLeftTextView = (TextView) findViewById(R.id.common_left_textview);
		if (enterFlag == null) {
			commonLeftTextView
					.setText("回游戏");
		} else {
			commonLeftTextView.setText("");
			commonLeftTextView.setBackgroundResource(R.drawable.bp_back_sel);
		}
		commonRightTextView = (TextView) findViewById(R.id.common_right_textview);
		commonRightTextView.setText("更多");

		commonTitle = (TextView) findViewById(R.id.common_title);

		voiceImageBtn = (ImageButton) findViewById(R.id.voice_imageBtn);
		moreImageBtn = (ImageButton) findViewById(R.id.more_imageBtn);
		pressVoiceBtn = (Button) findViewById(R.id.press_voice_Btn);
		chatMsgEditText = (EditText) findViewById(R.id.chat_msg_editText);
		msgSendBtn = (Button) findViewById(R.id.msg_send_btn);

		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		expressionScrollLayout = (BPMiniScrollLayout) findViewById(R.id.expression_ScrollLayout);
		expressionPageControlView = (BPMiniPageControlView) findViewById(R.id.expression_pageControl_view);

		moreOperRelativeLayout = (RelativeLayout) findViewById(R.id.more_operate_layout);
		moreOperGridView = (GridView) findViewById(R.id.more_operate_grid_view);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.chat_msg_listView);
		// The label shows when the screen was created; pulls do not refresh it.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
		chatMsgListView = mPullToRefreshListView.getRefreshableView();

		microAnimView = getLayoutInflater().inflate(R.layout.bp_audio_anim,
				null);
		audioBgLayout = (LinearLayout) microAnimView.findViewById(R.id.animb);

		handleFailedView = getLayoutInflater().inflate(R.layout.bp_handle_failed_view, null);
		deleteFailedMsgTextView = (TextView) handleFailedView.findViewById(R.id.delete_msg);
		reSendTextView = (TextView) handleFailedView.findViewById(R.id.resend_msg);
		cancelReSendTextView = (TextView) handleFailedView.findViewById(R.id.cancel_resend_msg);
		reSendDialog = new Dialog(this, R.style.lable_del_dialog);
		reSendDialog.setContentView(handleFailedView);

		pasteView = getLayoutInflater().inflate(R.layout.bp_paste_view, null);
		pasteTextView = (TextView) pasteView.findViewById(R.id.paste_textview);

		onlineServiceView = LayoutInflater.from(chatContext).inflate(R.layout.bp_online_service_pop_window_view, null);
		faqTextview = (TextView) onlineServiceView.findViewById(R.id.faq_textview);
		callServicerTextView = (TextView) onlineServiceView.findViewById(R.id.call_servicer_textview);
		clearChatTextView = (TextView) onlineServiceView.findViewById(R.id.clear_chat_memory_textview);
	}

	// Most views share the click listener; the list's touch listener closes the bottom panels, and
	// the record button is driven by touch alone.
	private void initListeners() {
		commonRightTextView.setOnClickListener(listener);
		commonLeftTextView.setOnClickListener(listener);
		voiceImageBtn.setOnClickListener(listener);
		moreImageBtn.setOnClickListener(listener);
		chatMsgEditText.setOnTouchListener(touchListener);
		chatMsgEditText.setOnLongClickListener(longClickListener);
		msgSendBtn.setOnClickListener(listener);
		deleteFailedMsgTextView.setOnClickListener(listener);
		reSendTextView.setOnClickListener(listener);
		cancelReSendTextView.setOnClickListener(listener);
		chatMsgListView.setOnTouchListener(hideBottomTouchListener);
		pressVoiceBtn.setOnTouchListener(recordBtnOnTouchListener);
		mPullToRefreshListView.setOnRefreshListener(this);
		pasteTextView.setOnClickListener(listener);
		faqTextview.setOnClickListener(listener);
		callServicerTextView.setOnClickListener(listener);
		clearChatTextView.setOnClickListener(listener);
	}

	// 聊天界面获取intent传递过来的参数
	private void initChatParameters() {
		Intent intent = getIntent();
		// 获取当前SDK中用户Uid
		myUid = BPMiniCommon.getUid(chatContext);
		// BPMiniCommon returns the text "NULL" when no user id is stored, and the activity is then
		// finished.
		if (myUid.equals("NULL")) { // 若未登录则退出
			BPMiniToast.makeText(this, "请先上传角色信息");
			finish();
		} else {
			// 获取用户昵称
			myNickName = BPMiniCommon.getRoleName(chatContext);
			// 获取用户头像
			myHeadImage = "";

			// The game id serves as the other party's uid, and the game name plus a suffix serves
			// as its title.
			friendUid = BPMiniCommon.getGameId(chatContext);
			//获取客服昵称
			friendNickName = BPMiniCommon.getGameName(chatContext) + "客服";
			enterFlag = intent.getStringExtra("enterFlag");
		}
	}

	// 初始化必要参数对象信息
	private void initObj() {
		dbUtil = new BPMiniDBUtil(chatContext);
		db = dbUtil.getSqLiteDatabase();

		autoResponse = "0";
		commonTitle.setText(friendNickName);

		// Stops when the game id is missing. Otherwise builds the list, the adapter and the record
		// dialog, counts the stored rows and requests the newest page: with 12 rows, offset 7 and
		// count 5 give rows 7 to 11. The welcome message is appended after that request but before
		// the handler prepends the page, so it ends up last.
		if (friendUid == null || "null".equalsIgnoreCase(friendUid)) {
			showMsg("参数不正确,不能进入聊天介面");
			finish();
		} else {
			chatMsgList = new ArrayList<HashMap<String, String>>(); // 聊天详细内容
			chatMsgAdapter = new BPMiniChatMsgAdapter(chatContext, chatMsgList); // 聊天信息适配器
			chatMsgListView.setAdapter(chatMsgAdapter); // 添加数据项
			// 设置语音和图片点击事件
			chatMsgAdapter.setAudioOnClickListener(audioBtnOnClickListener);
			chatMsgAdapter.setImageOnClickListener(imageOnClickListener);
			chatMsgAdapter.setTextOnClickListener(textOnClickListener);
			chatMsgAdapter.setTextCopyListener(textCopyListener);
			chatMsgAdapter.setMsgLayoutOnClickListener(msgLayoutOnClickListener);
			chatMsgAdapter.setHeadImageOnClickListener(headImageOnClickListener);
			chatMsgAdapter.setReSendOnClickListener(reSendOnClickListener);

			// Shows microAnimView while the record button is held; touching outside dismisses it.
			recordDialog = new Dialog(chatContext, R.style.dialog);
			recordDialog.setContentView(microAnimView);
			recordDialog.setCanceledOnTouchOutside(true);

			// 获取聊天记录总条数
			updateChatMsgCount();
			// 获取一部分聊天记录到记录列表中
			getScrollData(totalNum - viewCount, viewCount);
			//添加欢迎信息
			addWelcomeMsg();
		}
	}
	
	/**
	 * 添加欢迎信息
	 */
	private void addWelcomeMsg() {
		String welcomeMsg = "亲爱的玩家，您好。很高兴能在这里为您提供" + BPMiniCommon.getGameName(chatContext) + "在线咨询服务。如有问题，您可在此留言或单击右上角的“更多”获得其他帮助。" ;
		generateOnlineMsg(welcomeMsg);
	}

	// addChatTextMsg appends the message and posts a refresh, then the map is flipped to the other
	// side with the game icon. The refresh runs later on the main thread and sees the changed map.
	// The message is never saved, so it exists only on this screen.
	private void generateOnlineMsg(String onlineMsg) {
		HashMap<String, String> map = addChatTextMsg(onlineMsg);
		map.put("ismyMsg", "N");
		map.put("image", BPMiniCommon.getGameIconUrl(chatContext));
	}

	/** 注册接收系统消息广播接收者 **/
	private void registerChatBroadCastReceiver() {
		// Registered for the action "onlineService" from onAttachedToWindow and unregistered in
		// onDetachedFromWindow; each call makes a new receiver.
		chatBroadCastReceiver = new ChatBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("onlineService");
		chatContext.registerReceiver(chatBroadCastReceiver, filter);
	}

	private void updateChatMsgList() {
		// Marks sent messages ("1") as read ("3") in memory only; the database rows are not
		// changed here.
		for (int index = 0; index < chatMsgList.size(); index++) {
			HashMap<String, String> map = chatMsgList.get(index);
			if (map.get("msgstatus").equals("1")) { // 信息发送成功
				map.put("msgstatus", "3"); // 设置已读状态
			}
		}
		handler.sendEmptyMessage(BPMiniWhats.REFRESH_CHAT_ADAPTER);
	}

	/** 从数据库读取对方发来的未读消息并显示 */
	private void receiveMsg() {
		// Picks the unread rows ("0") the other party sent to this user. updateReceivedMsgStatus
		// then marks them "1", so the next broadcast does not add them again.
		Cursor cursor = db.query(
				"personalchat",
				null,
				"msgstatus=? and fid=? and tid=?",
				new String[] { "0", friendUid,
						myUid }, null, null, null);

		while (cursor.moveToNext()) {
			HashMap<String, String> map = getMsgFromCursor(cursor);
			chatMsgList.add(map);
		}
		cursor.close();

		// 更新消息接收状态为已接收
		updateReceivedMsgStatus();
		handler.sendEmptyMessage(BPMiniWhats.REFRESH_CHAT_ADAPTER);
	}

	// 获取相机或选择图片的返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The checks are independent ifs. A gallery pick starts the preview with request code 2,
		// and the preview's IMAGE_PREVIEW_RESULT_CODE, tested on resultCode, sends the prepared
		// picture.
		super.onActivityResult(requestCode, resultCode, data);

		// 选择图片返回数据
		if (requestCode == BPMiniWhats.CHOOSE_IMAGES) {
			if (BPMiniChatHelper.sdCardExist()) {
				if (data != null) {
					Uri uri = data.getData();
					preViewPath = getPreViewImagePath(uri);
					imagePreView(preViewPath);
				}
			} else {
				showMsg("图片不存在或读取错误，请稍后再试");
			}
		}

		if (resultCode == BPMiniWhats.IMAGE_PREVIEW_RESULT_CODE) {
			// The picture has no server name yet; sendChatMsg fills picname after uploading.
			HashMap<String, String> map = addChatImageMsg(null,
					preViewPath);
			saveChatMsgToDB(map);
			sendChatMsg(map);
		}

		// 拍照获取返回的图片 图片发送到服务器处理并显示
		if (requestCode == BPMiniWhats.RESULT_FOR_TAKE_PICTURE && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// With no output file given, the camera returns a small bitmap in the "data"
				// extra; it is saved at JPEG quality 100.
				Bitmap photoBitmap = (Bitmap) extras.get("data");
				String picLocalPath = getPhotoLocalPath(photoBitmap);
				if (picLocalPath == null) {
					showMsg("拍照不成功,请重新拍摄");
					return;
				}

				HashMap<String, String> map = addChatImageMsg(null, picLocalPath);
				saveChatMsgToDB(map);
				sendChatMsg(map);
			}
		}

		// The location result is recognised by resultCode, whatever the request code.
		if (resultCode == BPMiniWhats.RESULT_FOR_LOCATION) {
			String gps = data.getStringExtra("gps");
			String currentPosition = data.getStringExtra("position");
			if (gps != null && currentPosition != null) {
				HashMap<String, String> map = addChatLocMsg(gps,
						currentPosition);
				saveChatMsgToDB(map);
				sendChatMsg(map);
			} else {
				handler.sendEmptyMessage(BPMiniWhats.FAILED_TO_GET_GPS);
			}
		}
	}

	// Shared by all four add methods: builds the map, appends it to the shown list and posts a
	// refresh that scrolls to the bottom.
	private HashMap<String, String> addNewChatMsg(String msgType,
			String msgContent, String picName, String picLocalPath,
			String audioName, String audioLocalPath, int soundLength,
			String gps, String position) {
		HashMap<String, String> map = addNewMsgNotShow(msgType, msgContent,
				picName, picLocalPath, audioName, audioLocalPath, soundLength,
				gps, position);
		
		chatMsgList.add(map);
		handler.sendEmptyMessage(BPMiniWhats.REFRESH_CHAT_ADAPTER);

		return map;
	}

	// Builds the map for this user's new message with status "0", the current time in seconds, the
	// type's own fields and a showTime flag; the list is not changed.
	private HashMap<String, String> addNewMsgNotShow(String msgType,
			String msgContent, String picName, String picLocalPath,
			String audioName, String audioLocalPath, int soundLength,
			String gps, String position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mac", BPMiniUtil.getLocalMacAddress(chatContext));
		map.put("msgtype", msgType);
		map.put("ismyMsg", "Y");
		map.put("time", null);
		map.put("msgstatus", "0");
		map.put("image", myHeadImage);
		map.put("autoResponse", autoResponse);

		// Seconds since the epoch, the unit stored in "time" and compared below.
		long currentTime = System.currentTimeMillis() / 1000;
		String msgCurrentTime = String.valueOf(currentTime);
		map.put("time", msgCurrentTime);
		map.put(BPMiniChatActivity.COMPARE_TIME, msgCurrentTime);

		if (msgType.equals("1")) {
			map.put("content", msgContent);
		} else if (msgType.equals("2")) {
			map.put("picname", picName);
			map.put("picLocalPath", picLocalPath);
		} else if (msgType.equals("3")) {
			map.put("soundfile", audioName);
			map.put("audioLocalPath", audioLocalPath);
			map.put("soundlength", String.valueOf(soundLength));
		} else if (msgType.equals("4")) {
			map.put("gps", gps);
			map.put("position", position);
		}

		// The first message always shows its time; later ones show it only 180 or more seconds
		// after the previous row. Example: previous at 1000 and now 1179 gives 179, so "N"; at
		// 1180 it gives "Y".
		if (chatMsgList.isEmpty()) {
			map.put("showTime", "Y");
		} else {
			int size = chatMsgList.size();
			boolean compares = chatMsgList.get(size - 1).containsKey(BPMiniChatActivity.COMPARE_TIME);
			String lastMsgTime = null;
			if (compares) {
				lastMsgTime = chatMsgList.get(size - 1).get(BPMiniChatActivity.COMPARE_TIME);
			} else {
				lastMsgTime = chatMsgList.get(size - 1).get("time");
			}
			long lastTime = Long.parseLong(lastMsgTime.trim());

			// 与上一条消息间隔3分钟以上才显示时间
			if ((currentTime - lastTime) >= 180) {
				map.put("showTime", "Y");
			} else {
				map.put("showTime", "N");
			}
		}

		return map;
	}

	// These four wrappers fix the type code, "1" text, "2" image, "3" voice, "4" location, and
	// pass only that type's fields.
	private HashMap<String, String> addChatTextMsg(String msgContent) {
		HashMap<String, String> map = addNewChatMsg("1", msgContent, null,
				null, null, null, 0, null, null);
		return map;
	}

	private HashMap<String, String> addChatImageMsg(String picName,
			String picLocalPath) {
		HashMap<String, String> map = addNewChatMsg("2", null, picName,
				picLocalPath, null, null, 0, null, null);
		return map;
	}

	private HashMap<String, String> addChatAudioMsg(String audioName,
			String audioLocalPath, int soundLength) {
		HashMap<String, String> map = addNewChatMsg("3", null, null, null,
				audioName, audioLocalPath, soundLength, null, null);
		return map;
	}

	private HashMap<String, String> addChatLocMsg(String gps, String position) {
		HashMap<String, String> map = addNewChatMsg("4", null, null, null,
				null, null, 0, gps, position);
		return map;
	}

	/** 获取聊天信息总条数 */
	private void updateChatMsgCount() {
		// AND binds tighter than OR, so the where clause matches either direction of the
		// conversation; the count is the cursor's row count.
		Cursor cursor = db
				.rawQuery(
						"select * from personalchat where fid = ? and tid=? or fid = ? and tid=?",
						new String[] { myUid,
								friendUid,
								friendUid,
								myUid });
		if (cursor.moveToNext()) {
			totalNum = cursor.getCount();
		} else {
			totalNum = 0;
		}
		cursor.close();
	}

	// Fills historyList with count rows starting at offset start within the conversation, then
	// posts LOAD_HISTORY_CHAT_MSG so the handler prepends them.
	private void getScrollData(int start, int count) {
		if (!historyList.isEmpty()) {
			historyList.clear();
		}
		Cursor cursor = db
				.rawQuery(
						"select * from personalchat where fid = ? and tid=? or fid = ? and tid=? limit ?,?",
						new String[] { myUid,
								friendUid,
								friendUid,
								myUid, String.valueOf(start),
								String.valueOf(count) });
		while (cursor.moveToNext()) {
			HashMap<String, String> map = getMsgFromCursor(cursor);
			historyList.add(map);
		}
		cursor.close();
		handler.sendEmptyMessage(BPMiniWhats.LOAD_HISTORY_CHAT_MSG);
	}

	// Copies the shared columns and then only the current type's columns; an unknown type keeps
	// just the shared ones. COMPARE_TIME is not set, so time comparisons fall back to "time".
	private HashMap<String, String> getMsgFromCursor(Cursor cursor) {
		HashMap<String, String> map = new HashMap<String, String>();

		String isMyMsg = cursor.getString(cursor
				.getColumnIndex("ismyMsg"));
		String headsImages = cursor.getString(cursor
				.getColumnIndex("image"));
		String msgTime = cursor.getString(cursor
				.getColumnIndex("time"));
		String msgStatus = cursor.getString(cursor
				.getColumnIndex("msgstatus"));
		String showTime = cursor.getString(cursor
				.getColumnIndex("showTime"));
		map.put("ismyMsg", isMyMsg);
		map.put("image", headsImages);
		map.put("time", msgTime);
		map.put("msgstatus", msgStatus);
		map.put("showTime", showTime);

		String msgType = cursor.getString(cursor
				.getColumnIndex("msgtype"));
		map.put("msgtype", msgType);

		if (msgType.equals("1")) {
			String msgContent = cursor.getString(cursor
					.getColumnIndex("content"));
			map.put("content", msgContent);
		} else if (msgType.equals("2")) {
			String picName = cursor.getString(cursor
					.getColumnIndex("picname"));
			String picLocalPath = cursor.getString(cursor
					.getColumnIndex("picLocalPath"));
			map.put("picname", picName);
			map.put("picLocalPath", picLocalPath);

		} else if (msgType.equals("3")) {
			String audioName = cursor.getString(cursor
					.getColumnIndex("soundfile"));
			String soundLength = cursor.getString(cursor
					.getColumnIndex("soundlength"));
			String audioLocalPath = cursor.getString(cursor
					.getColumnIndex("audioLocalPath"));
			map.put("soundfile", audioName);
			map.put("soundlength", soundLength);
			map.put("audioLocalPath", audioLocalPath);
		} else if (msgType.equals("4")) {
			String gpsData = cursor.getString(cursor
					.getColumnIndex("gps"));
			String position = cursor
					.getString(cursor
							.getColumnIndex("position"));
			map.put("gps", gpsData);
			map.put("position", position);
		}

		return map;
	}

	/** 保存要发送的信息到数据库中 */
	private void saveChatMsgToDB(HashMap<String, String> map) {
		// The row is always stored as sent by this user to the friend with status 0, whatever
		// status the map carries, so a resent copy starts as pending.
		ContentValues values = new ContentValues();
		values.put("fid", myUid);
		values.put("tid", friendUid);
		values.put("image", myHeadImage);
		values.put("ismyMsg", "Y");
		values.put("msgstatus", 0);
		values.put("time", map.get("time"));
		values.put("showTime", map.get("showTime"));

		String msgType = map.get("msgtype");
		values.put("msgtype", msgType);

		if (msgType.equals("1")) {
			String msgContent = map.get("content");
			values.put("content", msgContent);
		} else if (msgType.equals("2")) {
			String picName = map.get("picname");
			String picLocalPath = map.get("picLocalPath");
			values.put("picname", picName);
			values.put("picLocalPath", picLocalPath);
		} else if (msgType.equals("3")) {
			String audioName = map.get("soundfile");
			String audioLocalPath = map.get("audioLocalPath");
			String soundLength = map.get("soundlength");
			values.put("soundfile", audioName);
			values.put("audioLocalPath", audioLocalPath);
			values.put("soundlength", soundLength);
		} else if (msgType.equals("4")) {
			String gps = map.get("gps");
			String position = map.get("position");
			values.put("gps", gps);
			values.put("position", position);
		}

		db.insert("personalchat", null,
				values);
	}

	/** 删除提交失败的信息 */
	private void delMsgFromDB(HashMap<String, String> map) {
		// The row is matched by send time, status and, as in updateSendedMsgStatus, its content,
		// picture, voice path or position.
		String msgType = map.get("msgtype");
		// Example: a failed text with time 500 and content "hi" deletes rows where time is 500,
		// msgstatus is "2" and content is "hi".
		String column = msgType.equals("1") ? "content" : msgType.equals("2") ? "picLocalPath"
				: msgType.equals("3") ? "audioLocalPath" : "gps";
		String whereClause = "time=? and msgstatus=? and " + column + "=?";
		String[] whereArgs = { map.get("time"), map.get("msgstatus"), map.get(column) };
		db.delete("personalchat", whereClause,
				whereArgs);
	}

	/** 发送消息 */
	private void sendChatMsg(final HashMap<String, String> chatMsgMap) {
		// With a network, uploading and posting run on a new thread that changes the map's status
		// in place, then refreshes the list and the row. Without one, the message is marked failed
		// at once on the calling thread.
		boolean isNetOk = BPMiniChatHelper.checkNetWorkStatus(chatContext);
		if (isNetOk) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {// 发送聊天信息
						chatMsgMap.put("nickname",
								myNickName);
						chatMsgMap.put("tid", friendUid);
						chatMsgMap.put("fid", myUid);

						String msgType = chatMsgMap.get("msgtype");
						// Images and voice are uploaded first and the returned server name goes
						// into the map; a null name marks the message failed without posting it.
						if (msgType.equals("2")) {
							String picLocalPath = chatMsgMap
									.get("picLocalPath");
							String picName = getPicNameFromServer(new File(
									picLocalPath));
							chatMsgMap.put("picname", picName);
							if (picName == null) {
								chatMsgMap.put("msgstatus", "2");
							} else {
								sendToServer(chatMsgMap);
							}
						} else if (msgType.equals("3")) {
							// Audio uploads the recording at the message's own local path.
							String audioName = getAudioNameFromServer(new File(
									chatMsgMap.get("audioLocalPath")));
							chatMsgMap.put("soundfile", audioName);
							if (audioName == null) {
								chatMsgMap.put("msgstatus", "2");
							} else {
								sendToServer(chatMsgMap);
							}
						} else {
							sendToServer(chatMsgMap);
						}
						// Every successful path reaches here, so the list and the stored row both
						// pick up the final status.
						handler.sendEmptyMessage(BPMiniWhats.REFRESH_CHAT_ADAPTER);
						// 更新发送消息状态到数据库
						updateSendedMsgStatus(chatMsgMap);
					} catch (Exception e) {
						// An exception leaves the status as it was and only reports a network
						// problem.
						handler.sendEmptyMessage(BPMiniWhats.NETWORK_EXCEPTION);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			chatMsgMap.put("msgstatus", "2");
			handler.sendEmptyMessage(BPMiniWhats.NETWORK_EXCEPTION);
			updateSendedMsgStatus(chatMsgMap);
		}
	}

	// Copies only what the server receives: sender, nickname, image, receiver, type and that
	// type's payload; local paths, status and time are left out.
	private HashMap<String, String> initServerMap(
			HashMap<String, String> chatMsgMap) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fid", chatMsgMap.get("fid"));
		map.put("nickname", chatMsgMap.get("nickname"));
		map.put("image", chatMsgMap.get("image"));
		map.put("tid", chatMsgMap.get("tid"));

		String msgType = chatMsgMap.get("msgtype");
		map.put("msgtype", msgType);

		if (msgType.equals("1")) {
			map.put("content", chatMsgMap.get("content"));
		} else if (msgType.equals("2")) {
			map.put("picname", chatMsgMap.get("picname"));
		} else if (msgType.equals("3")) {
			map.put("soundfile", chatMsgMap.get("soundfile"));
			map.put("soundlength", chatMsgMap.get("soundlength"));
		} else if (msgType.equals("4")) {
			map.put("position", chatMsgMap.get("position"));
			map.put("gps", chatMsgMap.get("gps"));
		}

		return map;
	}

	/**
	 * 发送到服务器，并根据返回结果设置消息状态
	 */
	@SuppressWarnings("unchecked")
	private void sendToServer(HashMap<String, String> chatMsgMap) {
		// Result "0" or "1" marks the message failed; any other result marks it sent and posts
		// END_AUTO_RESPONSE. A null result throws inside the try and also ends as failed.
		try {
			HashMap<String, String> map = initServerMap(chatMsgMap);
			String sendResult = BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.UPLOAD_TEXT_PATH, map);
			if (sendResult.equals("0")) {
				chatMsgMap.put("msgstatus", "2"); // 信息提交失败
			} else if (sendResult.equals("1")) {
				chatMsgMap.put("msgstatus", "2");
			} else if (sendResult.equals("2")) {
				chatMsgMap.put("msgstatus", "1");
				handler.obtainMessage(END_AUTO_RESPONSE, chatMsgMap).sendToTarget();
			} else {
				chatMsgMap.put("msgstatus", "1");
				handler.obtainMessage(END_AUTO_RESPONSE, chatMsgMap).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			chatMsgMap.put("msgstatus", "2");
		}
	}

	// Acts only while autoResponse is "1": a sent text equal to "QT", ignoring case, turns it back
	// to "0" and re-enables the input buttons.
	private void endResponse(HashMap<String, String> chatMsgMap) {
		if (autoResponse.equals("1")) {
			String msgContent = chatMsgMap.get("content");
			if (msgContent.equalsIgnoreCase("QT")) {
				autoResponse = "0";
				setSmartBtnsEnabled(true);
			}
		}
	}

	/** 更新发送消息状态到数据库 */
	private void updateSendedMsgStatus(HashMap<String, String> map) {
		// Finds the message's pending row (msgstatus "0") by its content, local picture or voice
		// path, or gps, and writes the final status and time, plus the server file name for images
		// and voice.
		ContentValues cv = new ContentValues();
		cv.put("time", map.get("time"));
		cv.put("msgstatus", map.get("msgstatus"));
		String where = null;
		String[] selectionArgs = null;

		String msgType = map.get("msgtype");
		if (msgType.equals("1")) {
			where = "content=? and msgstatus=?";
			selectionArgs = new String[] { map.get("content"), "0" };
		} else if (msgType.equals("2")) {
			cv.put("picname", map.get("picname"));
			where = "picLocalPath=? and msgstatus=?";
			selectionArgs = new String[] { map.get("picLocalPath"), "0" };
		} else if (msgType.equals("3")) {
			cv.put("soundfile", map.get("soundfile"));
			where = "audioLocalPath=? and msgstatus=?";
			selectionArgs = new String[] { map.get("audioLocalPath"), "0" };
		} else if (msgType.equals("4")) {
			where = "gps=? and msgstatus=?";
			selectionArgs = new String[] { map.get("gps"), "0" };
		}

		db.update("personalchat", cv, where, selectionArgs);
	}

	/** 更新接收到的消息状态到数据库 **/
	private void updateReceivedMsgStatus() {
		// Marks every row from the other party as "1", including the unread "0" rows receiveMsg
		// has just shown.
		ContentValues cv = new ContentValues();
		cv.put("msgstatus", 1);

		db.update("personalchat", cv, "fid=?",
				new String[] { friendUid });
	}

	// 预览图片的预览界面
	private void imagePreView(String imageFilePath) {
		// Uses request code 2; onActivityResult recognises the preview's answer by its result
		// code.
		Intent intent = new Intent(chatContext, BPMiniImagePreviewActivity.class);
		intent.putExtra("preViewPath", imageFilePath);
		startActivityForResult(intent, 2);
	}

	// 从拍照或相册获取的流 得到图片路径
	private String getPreViewImagePath(Uri uri) {
		// Two passes: the picked content is sampled down and saved as a JPEG at quality 100, then
		// that file is decoded again at screen size and saved at quality 60, and that second path
		// is returned.
		String imageFilePath = parseUriToImageFilePath(uri);
		String imageLocalPath = getImageLocalPath(imageFilePath);
		return imageLocalPath;
	}

	private String getImageLocalPath(String imageFilePath) {
		// A file that cannot be decoded gives a null path.
		Bitmap bmp = getSuitableBmp(imageFilePath);

		String localPath = null;
		if (bmp == null) {
			localPath = null;
		} else {
			File imageFile = saveBmpToFile(bmp, 60);
			localPath = imageFile.getAbsolutePath();
		}
		return localPath;
	}

	// Quality 100, used for camera thumbnails and for the first save of gallery pictures.
	private String getPhotoLocalPath(Bitmap bmp) {
		File imageFile = saveBmpToFile(bmp, 100);
		return imageFile.getAbsolutePath();
	}

	private String parseUriToImageFilePath(Uri uri) {
		String photoLocalPath = null;
		try {
			// The bounds first, then the pixels sampled down to about the screen's size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream inputStream = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Example: a 4000 x 3000 picture on a 1080 x 1920 screen gives 4000/1080 = 3 and
			// 3000/1920 = 1, so inSampleSize is 3; the outer max with 1 keeps smaller pictures at
			// full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth / displayMetrics.widthPixels,
					options.outHeight / displayMetrics.heightPixels));
			options.inJustDecodeBounds = false;
			inputStream = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			photoLocalPath = getPhotoLocalPath(bitmap);
		} catch (Exception e) {
			// Any failure returns null.
			e.printStackTrace();
		}
		return photoLocalPath;
	}

	// Samples by the larger of the two ceiling ratios. Example: 1200 x 900 on a 1080 x 1920 screen
	// gives a width ratio of ceil(1.11) = 2 and a height ratio of ceil(0.47) = 1, so inSampleSize
	// is 2.
	private Bitmap getSuitableBmp(String imageFilePath) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dw = displayMetrics.widthPixels;
		int dh = displayMetrics.heightPixels;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		// This first pass reads only the size; no pixels are decoded.
		Bitmap bmp = BitmapFactory
				.decodeFile(imageFilePath, bmpFactoryOptions);

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) dh);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) dw);

		if (heightRatio >= 1 && widthRatio >= 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
		return bmp;
	}

	// Saves into IMAGE_DIR_PATH under a name made from the current time to the second plus ".jpg".
	private File saveBmpToFile(Bitmap bmp, int quality) {
		String fileName = getFileName(2);

		String imageFilePath = BPMiniChatHelper.saveBitmapToFile(
				BPMiniChatHelper.IMAGE_DIR_PATH,
				fileName, bmp, quality);
		File imageFile = new File(imageFilePath);
		return imageFile;
	}

	// Type 1 gives the bare time stamp, used as the temp-file prefix for recordings; any other
	// type appends ".jpg".
	@SuppressLint("SimpleDateFormat")
	private String getFileName(int type) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return type == 1 ? dateFormat.format(date) : (dateFormat.format(date) + ".jpg");
	}

	/** 录音 */
	private void recordVoice() {
		// Does nothing while a recording is running. MediaRecorder must be set up in this order:
		// source, format, encoder and output file, then prepare and start. A failure is only
		// printed and leaves isRecord false, so no length is counted and nothing is sent.
		try {
			if (!isRecord) { // 若当前不是处于录音状态
				initLevel();
				// createTempFile puts a unique part between the time stamp prefix and ".amr",
				// inside the audio folder.
				myRecAudioFile = File.createTempFile(getFileName(1), ".amr", BPMiniChatHelper.getAudioDirFile());
				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
				} else {
					mediaRecorder.reset();
				}
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
				isRecord = true;
				// getSoundBGThread returns a new thread here, since stopRecordVoice drops the
				// previous one and a Thread can start only once.
				getSoundBGThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Runs on every release: stops sampling and the recorder, then sends the clip if it lasted at
	// least one second and the finger did not slide up by 100 pixels; otherwise a toast says why.
	private void stopRecordVoice() {
		try {
			if (soundBGThread != null) {
				// Interrupting wakes the thread from its sleep; it exits once isRecord is false.
				soundBGThread.interrupt();
				soundBGThread = null;
			}
			if (mediaRecorder != null && isRecord) { // 正在录音
				isRecord = false;
				mediaRecorder.stop();
				mediaRecorder.release();
				// A released recorder cannot be reused, so the field is cleared and recordVoice
				// makes a new one.
				mediaRecorder = null;
			}
			isRecord = false;
			if (soundlength < 1) {
				handler.sendEmptyMessage(BPMiniWhats.TOO_SHORT_VOICE_LENGTH);
			} else {
				// 判断 向上移动 取消发送
				if (startYPoint - endYPoint < 100) {
					HashMap<String, String> map = addChatAudioMsg(null,
							myRecAudioFile.getAbsolutePath(), soundlength);
					saveChatMsgToDB(map);
					sendChatMsg(map);
				} else {
					handler.sendEmptyMessage(BPMiniWhats.MOVE_UP_TO_CANCEL_SEND);
				}
				// Reset after either outcome so the next recording counts from zero.
				soundlength = 0;
			}
		} catch (Exception e) {
			isRecord = false;
			e.printStackTrace();
		}
	}

	/** 播放录音 */
	private void playRecordedVoice(File audioFile, final boolean isMyVoice) {
		// Alternates on each tap using isPlay. One tap pauses the game music if it was playing and
		// starts this file with a fresh MediaPlayer and a bubble animation. The next tap pauses
		// the clip, restores the idle icon and resumes the music.
		try {
			// Game background music is read and paused when voice playback starts, and resumed on
			// pause or completion only if it was playing before.
			musicController = BPMiniFunction.getBpMiniMusicController();
			if (musicController != null && isPlay) {
				isBGPlaying = musicController.isPlaying();
				if (isBGPlaying) {
					musicController.pause();
				}
			}

			if (isPlay) {
				if (player != null) {
					// A released player cannot be reused, so a new one is made for each clip.
					player.release();
					player = new MediaPlayer();
				}
				String audioPath = audioFile.getPath();
				player.setDataSource(audioPath);
				// Played on the ring stream.
				player.setAudioStreamType(AudioManager.STREAM_RING);
				player.prepare();
				player.start();
				if (isMyVoice) {
					audioBtn.setBackgroundResource(R.anim.bp_play_my_voice_animation_list);
				} else {
					audioBtn.setBackgroundResource(R.anim.bp_play_voice_animation_list);
				}
				animationDrawable = (AnimationDrawable) audioBtn.getBackground();
				animationDrawable.start();
				isPlay = false;
			} else {
				if (player != null) {
					player.pause();
					isPlay = true;

					if (musicController != null && isBGPlaying) {
						musicController.play();
					}
				}
				if (animationDrawable != null && animationDrawable.isRunning()) {
					animationDrawable.stop();
				}

				if (isMyVoice) {
					audioBtn.setBackgroundResource(R.drawable.bp_voice_08);
				} else {
					audioBtn.setBackgroundResource(R.drawable.bp_voice_04);
				}
			}
			// Set on every call. When a clip ends, it resets the icon, releases the player, allows
			// the next play and resumes music only if it was playing before.
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (animationDrawable != null && animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					if (isMyVoice) {
						audioBtn.setBackgroundResource(R.drawable.bp_voice_08);
					} else {
						audioBtn.setBackgroundResource(R.drawable.bp_voice_04);
					}
					player.release();
					isPlay = true;
					if (musicController != null && isBGPlaying) {
						musicController.play();
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 切换语音和文字输入方式 **/
	private void switchInputTextView(boolean change) {
		// True shows the press-to-talk button in place of the text box; false brings the text box
		// back and focuses it.
		if (change) { // 语音输入方式
			chatMsgEditText.setVisibility(View.GONE);
			pressVoiceBtn.setVisibility(View.VISIBLE);
			voiceImageBtn
					.setBackgroundResource(R.drawable.bp_keyborad_flag_click);
		} else { // 文字输入方式
			pressVoiceBtn.setVisibility(View.GONE);
			chatMsgEditText.setVisibility(View.VISIBLE);
			voiceImageBtn
					.setBackgroundResource(R.drawable.bp_voice_flag_click);
			chatMsgEditText.requestFocus();
		}
		// True while in text mode, so the voice button switches to voice input on the next
		// tap.
		isTextInput = !change;
	}

	// Asks for confirmation: OK posts CLEAR_ONLINE_CHAT_MSG, while Cancel only closes the dialog
	// and the menu.
	private void clearOnlineChatMsg() {
		final BPMiniCommonDialog dialog = new BPMiniCommonDialog(chatContext, R.style.lable_del_dialog);
		dialog.show();
		dialog.setTitle("删除客服信息");
		dialog.setTip("确定要删除客服信息");
		dialog.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnlineServicePopWindow();
				dialog.dismiss();
			}
		});
		dialog.setOkBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(BPMiniWhats.CLEAR_ONLINE_CHAT_MSG);
				dialog.dismiss();
			}
		});
	}

	// Also hides the keyboard and panels and returns to text input.
	private void setSmartBtnsEnabled(boolean enabled) {
		voiceImageBtn.setEnabled(enabled);
		moreImageBtn.setEnabled(enabled);
		hideAllBottomViews();
	}

	// 清空聊天记录
	private void clearOnlineServiceMsg() {
		// Uses the same direction test as updateChatMsgCount, so only this conversation's rows are
		// deleted.
		db.delete("personalchat",
				"fid = ? and tid=? or fid = ? and tid=?",
				new String[] { myUid,
						friendUid, friendUid,
						myUid });
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 点击聊天头像时调用 */
	private void enterPersonalInfo(String uid) {
	}

	private void enterFAQPage() {
		Intent intent = new Intent(chatContext, BPMiniFAQActivity.class);
		startActivity(intent);
	}

	/*------------------------------以下为处理发送失败---------------------------*/

	private void showReSendDialog() {
		// Shown as a full-width sheet at the bottom of the screen.
		Window window = reSendDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_style);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		reSendDialog.show();
	}

	// Sends a copy: the shallow clone gets status "0" and the current time, is appended, saved as
	// a new row and sent. The failed original stays in the list and the database.
	private void reSendChatMsg(HashMap<String, String> sendMap) {
		HashMap<String, String> map = (HashMap<String, String>) sendMap.clone();
		map.put("msgstatus", "0");
		long currentTime = System.currentTimeMillis() / 1000;
		map.put("time", String.valueOf(currentTime));
		chatMsgList.add(map);
		handler.sendEmptyMessage(BPMiniWhats.REFRESH_CHAT_ADAPTER);
		saveChatMsgToDB(map);
		sendChatMsg(map);
	}

	/****************** 以下为功能区域 ***********************/

	/** 隐藏输入和功能按钮 **/
	private void hideAllBottomViews() {
		// Resets the bottom area: no keyboard, no expression or "more" panel, text input shown.
		hideSoftKeyBoard();
		setExpressionLayoutVisible(false);
		setMoreOperLayoutVisible(false);
		switchInputTextView(false);
	}

	/* 选择图片获取的操作 **/
	private void choosePicture() {
		// Lets the user pick an openable image; the result arrives under CHOOSE_IMAGES with a
		// content URI.
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, BPMiniWhats.CHOOSE_IMAGES);
	}

	// 拍照
	private void takePicture() {
		// No output file is given, so the camera answers with a thumbnail bitmap in the extras.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, BPMiniWhats.RESULT_FOR_TAKE_PICTURE);
	}

	// Both upload helpers return the server's name for the file or null, and sendChatMsg treats
	// null as a failed upload; the first argument is 1 for pictures here and 2 for audio.
	private String getPicNameFromServer(File uploadPicFile) {
		String picName = BPMiniChatHelper.uploadFile(1, uploadPicFile, BPMiniServerPath.UPLOAD_IMAGE_PATH);
		return picName;
	}

	private String getAudioNameFromServer(File uploadAudioFile) {
		String audioName = BPMiniChatHelper.uploadFile(2, uploadAudioFile, BPMiniServerPath.UPLOAD_AUDIO_PATH);
		return audioName;
	}

	/* 让更多功能布局显示 **/
	private void showMoreOperLayout() {
		// Rebuilds the grid's adapter and item listener each time the panel opens.
		hideSoftKeyBoard();
		setExpressionLayoutVisible(false);
		moreOperGridView.setAdapter(getMoreSimpleAdapter());
		moreOperGridView.setOnItemClickListener(new MoreItemListener());
		setMoreOperLayoutVisible(true);
	}

	private SimpleAdapter getMoreSimpleAdapter() {
		return new SimpleAdapter(chatContext, getMoreOperData(),
				R.layout.bp_more_oper_grid_view, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
	}

	// One map per entry with the icon resource id and the title, keyed to match the
	// SimpleAdapter's from array.
	private List<HashMap<String, Object>> getMoreOperData() {
		ArrayList<HashMap<String, Object>> moreGridData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < gridViewImageId.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", gridViewImageId[i]);// 图像资源的ID
			map.put("ItemText", gridViewTitles[i]);// 按序号做ItemText
			moreGridData.add(map);
		}
		return moreGridData;
	}

	// Grid positions follow gridViewImageId: 0 swaps the "more" panel for the expression panel, 1
	// opens the gallery and 2 the camera.
	public class MoreItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				setMoreOperLayoutVisible(false);
				setExpressionLayoutVisible(true);
				break;
			case 1:
				choosePicture();
				break;
			case 2:
				takePicture();
				break;
			default:
				break;
			}
		}
	}

	/** 初始化表情选择区域 **/
	private void loadExpressionsData() {
		// Builds two grid pages of expressions, 10 columns in landscape and 7 in portrait, all
		// sharing expressionListener; page changes update currentIndex through DataLoading.
		GridView appPage;

		int pageCount = 2;
		for (int i = 0; i < pageCount; i++) {
			appPage = new GridView(chatContext);
			if (i == 0) {
				appPage.setAdapter(new BPMiniExpressionAdapter(chatContext,
						expressionHandler.getExpressionData(1)));
			} else {
				appPage.setAdapter(new BPMiniExpressionAdapter(chatContext,
						expressionHandler.getExpressionData(2)));
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				appPage.setNumColumns(10);
			} else {
				appPage.setNumColumns(7);
			}
			appPage.setOnItemClickListener(expressionListener);

			expressionScrollLayout.addView(appPage);
		}
		expressionPageControlView.bindScrollViewGroup(expressionScrollLayout);
		new DataLoading().bindScrollViewGroup(expressionScrollLayout);
	}

	// Keeps currentIndex equal to the expression page on screen.
	private class DataLoading {
		public void bindScrollViewGroup(BPMiniScrollLayout scrollViewGroup) {
			scrollViewGroup.setOnScreenChangeListenerDataLoad(new BPMiniScrollLayout.OnScreenChangeListenerDataLoad() {
				public void onScreenChange(int currentExpressionIndex) {
					currentIndex = currentExpressionIndex;
				}
			});
		}
	}

	/** 删除光标前的表情，表情文本长度为4 */
	private String delExpressions(String msg, int index) {
		// Removes one four-character tag such as "[ab]" ending right at the cursor. Example:
		// "hi[ab]" with the cursor at 6 has "]" at 5 and "[" at 2, so "hi" is returned; any other
		// case gives null.
		String tempMsg = null;

		String text = msg.trim();
		// The length test uses the trimmed text, while the characters are read from the untrimmed
		// one at the cursor.
		if (!(text.equals("")) && text.length() >= 4) {
			if (index != 0 && index >= 4) {
				char suffixChar = msg.charAt(index - 1);
				char preChar = msg.charAt(index - 4);
				if (String.valueOf(suffixChar).equals("]")
						&& String.valueOf(preChar).equals("[")) {
					tempMsg = cutMsg(msg, index, 4);
				}
			}
		}
		return tempMsg;
	}

	// Drops the bqLength characters just before index: "hi[ab]x" with index 6 and length 4 gives
	// "hi" + "x".
	private String cutMsg(String msg, int index, int bqLength) {
		String prefixMsg = msg.substring(0, (index - bqLength));
		String suffixMsg = msg.substring(index);

		String tempMsg = prefixMsg + suffixMsg;
		return tempMsg;
	}

	/** 设置语音图片切换 */
	private void setVolume(int level) {
		if (level < 0 || level > 5) {
			return;
		}
		// A reclaimed soft reference yields null, and the background then stays unchanged.
		Bitmap bitmap = cache.get(level).get();
		if (bitmap != null) {
			audioBgLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/** 语音动画线程 **/
	private Thread getSoundBGThread() {
		// Made lazily and kept until stopRecordVoice clears it; while isRecord is true it samples
		// the recorder every 100 ms.
		if (soundBGThread == null) {
			soundBGThread = new Thread() {
				public void run() {
					while (isRecord) {
						if (mediaRecorder != null) {
							try {
								// getMaxAmplitude returns the peak since the last call, 0 to
								// 32767, so the level runs from 0 to 4; for example 20000 * 5 /
								// 32768 = 3.
								int vusize = mediaRecorder.getMaxAmplitude()
										* 5 / 32768;
								Message msg = new Message();
								msg.what = BPMiniWhats.CHG_RECORD_BG;
								msg.obj = vusize;
								// The level is posted to the UI handler as CHG_RECORD_BG so setVolume
								// runs on the main thread.
								handler.sendMessageDelayed(msg, 50);
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
		}
		return soundBGThread;
	}

	/** 录音时加载图片 */
	private void initLevel() {
		// Decoded again at the start of each recording, replacing the earlier references.
		cache.put(0, new SoftReference<Bitmap>(BitmapFactory.decodeResource(
				getResources(), R.drawable.bp_mic_01)));
		cache.put(1, new SoftReference<Bitmap>(BitmapFactory.decodeResource(
				getResources(), R.drawable.bp_mic_02)));
		cache.put(2, new SoftReference<Bitmap>(BitmapFactory.decodeResource(
				getResources(), R.drawable.bp_mic_03)));
		cache.put(3, new SoftReference<Bitmap>(BitmapFactory.decodeResource(
				getResources(), R.drawable.bp_mic_04)));
		cache.put(4, new SoftReference<Bitmap>(BitmapFactory.decodeResource(
				getResources(), R.drawable.bp_mic_05)));
	}

	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window's own token, as no view may hold the focus (e.g. in voice input)
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 隐藏功能面板和表情面板 */
	private void hideBottomLayout() {
		// Unlike hideAllBottomViews, leaves the keyboard and input mode alone.
		setMoreOperLayoutVisible(false);
		setExpressionLayoutVisible(false);
	}

	private void setMoreOperLayoutVisible(boolean visible) {
		if (visible) {
			moreOperRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			moreOperRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void setExpressionLayoutVisible(boolean visible) {
		if (visible) {
			expressionLayout.setVisibility(View.VISIBLE);
		} else {
			expressionLayout.setVisibility(View.GONE);
		}
	}

	/** 文本复制，粘贴处理函数 **/
	private void paste(EditText editText, String pasteContent) {
		// Inserts at the cursor: "abcd" with the cursor at 2 and "XY" pasted becomes "abXYcd"; an
		// empty box takes the pasted text alone.
		String content = editText.getText().toString();
		if ("".equals(content)) {
			editText.setText(pasteContent);
		} else {
			int index = editText.getSelectionStart();
			if (index == 0) {
				content = pasteContent + content;
			} else if (index == content.length()) {
				content = content + pasteContent;
			} else {
				String pre = content.substring(0, index);
				String suf = content.substring(index);
				content = pre + pasteContent + suf;
			}
			editText.setText(content);
		}
	}

	// An existing popup is dismissed and reused; otherwise a new one is made. Either way the
	// caller shows it next.
	private void getPastePopupWindow() {
		if (pastePopupWindow != null) {
			pastePopupWindow.dismiss();
		} else {
			initPastePopWindow();
		}
	}

	// A focusable popup around pasteView. Touching its content closes it and clears the field, so
	// the next long press builds a new one.
	private void initPastePopWindow() {
		pastePopupWindow = new PopupWindow(pasteView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		pasteView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePastePopWindow();
				return false;
			}
		});
	}

	private void closePastePopWindow() {
		if (pastePopupWindow != null && pastePopupWindow.isShowing()) {
			pastePopupWindow.dismiss();
			pastePopupWindow = null;
		}
	}

	// Each long press builds a new dialog; Copy stores the text for this user through copyHelper.
	private void showCopyDialog(final String copyContent) {
		final View dialogView = LayoutInflater.from(chatContext).inflate(R.layout.bp_copy_view, null);
		final Dialog dialog = new Dialog(chatContext, R.style.personal_dialog);
		TextView copyTextView = (TextView) dialogView.findViewById(R.id.copy_textview);
		copyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyHelper.saveCopyMsg(copyContent, myUid);
				dialog.dismiss();
				showMsg("复制成功");
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}

	// 显示信息采用Toast
	private void showMsg(String msg) {
		BPMiniToast.makeText(this, msg);
	}

	// Paired with onDetachedFromWindow so the receiver lives exactly as long as the window is
	// attached.
	@Override
	public void onAttachedToWindow() {
		registerChatBroadCastReceiver();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// 注销广播接收者
		unregisterReceiver(chatBroadCastReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	// Stops the keep-alive pings; the player is released only while it is playing.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Back finishes with the exit animation that matches the entry, then lets the default handling
	// run.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (enterFlag == null) {
				overridePendingTransition(0, R.anim.bp_slide_out_to_bottom);
			} else {
				overridePendingTransition(0, R.anim.bp_push_right_out);
			}
			BPMiniFunction.exitBackGame();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Registered without a handler, so onReceive runs on the main thread; "personalChat" loads new
	// incoming rows, and "markReaded" marks sent ones as read.
	public class ChatBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sysMsgType = intent.getStringExtra("systype");
			if (sysMsgType.equals("personalChat")) {
				receiveMsg();
			} else if (sysMsgType.equals("markReaded")) {
				updateChatMsgList();
			}
		}
	}
	
	
	/************************************************PullToRefreshListView加载消息列表*************************************************/
	int toastNum = 0;
	// Pages loaded so far, 1 for the page from initObj; toastNum above counts pulls after the
	// history has run out, and the "all loaded" toast shows on the first such pull and on every
	// fifth.
	int pullNum = 1;

	// 下拉刷新函数，需要重写
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh indicator is closed after 300 ms through CLOSE_PULL_FRESH, whether or not any rows
		// were loaded.
		handler.sendEmptyMessageDelayed(BPMiniWhats.CLOSE_PULL_FRESH, 300);

		// Example with totalNum 12: pull 2 makes currentCount 10 and loads rows 2 to 6; pull 3
		// makes 15, so the count is 5 + 12 - 15 = 2, rows 0 to 1; pull 4 gives -3, so nothing
		// loads and toastNum becomes 1.
		pullNum++;
		int currentCount = pullNum * viewCount;
		if (totalNum >= currentCount) {
			int newStart = totalNum - currentCount;
			getScrollData(newStart, viewCount);
		} else {
			int newCount = viewCount + (totalNum - currentCount);
			if (newCount > 0) {
				getScrollData(0, newCount);
			} else {
				toastNum++;
				if (toastNum == 1 || toastNum % 5 == 0) {
					handler.sendEmptyMessage(BPMiniWhats.LOAD_DATA_OVER);
				}
			}
		}
	}

	// 上拉加载函数，需要重写
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	/**************************************************以下为在线客服PopWindow操作**********************************************/
	
	private void showOnlineServicePopWindow() {
		// Tapping "more" toggles the menu: a showing window is dismissed, otherwise it is
		// created and shown under the title button.
		if (onlineServicePopWindow != null && onlineServicePopWindow.isShowing()) {
			onlineServicePopWindow.dismiss();
		} else {
			initOnlineServicePopWindow();
			onlineServicePopWindow.showAsDropDown(commonRightTextView);
		}
	}

	// Builds a new focusable popup for the menu on each show; touching its content closes it.
	private void initOnlineServicePopWindow() {
		onlineServicePopWindow = new PopupWindow(onlineServiceView, LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, true);
		onlineServicePopWindow.setAnimationStyle(R.style.PauseDialogAnimation);
		onlineServiceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeOnlineServicePopWindow();
				return false;
			}
		});
	}

	// Clears the field after dismissing, so showOnlineServicePopWindow builds a fresh popup next
	// time.
	private void closeOnlineServicePopWindow() {
		if (onlineServicePopWindow != null && onlineServicePopWindow.isShowing()) {
			onlineServicePopWindow.dismiss();
			onlineServicePopWindow = null;
		}
	}
	
	
	/**************************************************定时推送服务**********************************************/
	
	private Timer mTimer;
	// Current keep-alive task; startPushTimer cancels it before scheduling a replacement.
	private MyTimerTask mTimerTask;

	// First ping after 60 seconds, then every 10 seconds on the timer thread, which only posts
	// KEEP_PUSH_ALIVE to the handler.
	private void startPushTimer() {
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 60 * 1000, 10 * 1000);
		}
	}

	// Runs on the Timer's thread, so it only posts a code and leaves the ping to the main thread.
	public class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(KEEP_PUSH_ALIVE);
		}
	}
}
