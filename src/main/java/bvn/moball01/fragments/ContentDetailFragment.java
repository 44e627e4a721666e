/*
 * Shows one photo or video item in a detail screen, and lets the user like it and comment on it.
 * The item arrives as a JSONObject through newInstance or setJSONObject. onCreateView reads the
 * item, lays out its views at fixed density-scaled offsets chosen by its type, then calls
 * loadDetails. loadDetails posts to the details endpoint and fills the like state, counts,
 * uploader line and comment list from the reply. likeContent and commentContent post to their own
 * endpoints; a successful comment calls loadDetails again so the new comment shows.
 */
package bvn.moball01.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bvn.moball01.Constants;
import bvn.moball01.ImageViewActivity;
import bvn.moball01.R;
import bvn.moball01.YoutubePlayerWebviewActivity;
import bvn.moball01.adapter.CommentsListAdapter;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.CustomEditText;
import bvn.moball01.helper.CustomText;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android may recreate this fragment through its public no-argument constructor, so the item must
 * survive in the arguments Bundle rather than only in mJsonObject.
 */
public class ContentDetailFragment extends Fragment {

	/**
	 * Holds the item shown on screen. Every request reads contentid and the other content fields
	 * from it through Constants.getClearData.
	 */
	JSONObject mJsonObject;

	/**
	 * Bound to the inflated root view in onCreateView, so aq.id(R.id.x) finds views inside this
	 * fragment's layout.
	 */
	private AQuery aq;
	/**
	 * numberoflikes also serves as the like counter: likeContent parses its text as an int, so it
	 * must always hold a plain integer string.
	 */
	private CustomText numberoflikes, numberofcomments, infoLabel;
	private TextView detailLine2;
	private ImageView thumb, avatar;
	private ImageButton buttonLike, buttonComment;
	private ListView listcomments;
	private CommentsListAdapter listAdapter;
	private EditText txtcomment;
	/**
	 * Made anew in each onCreateView and refilled on each successful loadDetails; the comments
	 * adapter is built over this same list.
	 */
	private ArrayList<JSONObject> jsonList = null;
	/**
	 * Read from the item's "type" field. "photos" and "videos" choose the layout branch, the owner
	 * id and the thumbnail click target; any other value matches none of these branches.
	 */
	private String type;

	private CommonHelper commonHelper;

	/**
	 * One listener serves the like, comment, send, cancel and thumbnail views, and branches on the
	 * clicked view's id.
	 */
	OnClickListener onclicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("view v: " + v);

			if (v.getId() == R.id.button_like) {
				likeContent();
			} else if (v.getId() == R.id.button_comment) {

				// Looked up through the activity window, which contains this fragment's view once
				// it is attached.
				CustomEditText txtComment = (CustomEditText) getActivity()
						.findViewById(R.id.txtComment);

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// The comment button works as a toggle: if the field has focus the box closes;
				// otherwise it opens and takes focus.
				if (txtComment.hasFocus()) {

					// Field already focused: close the comment box
					aq.id(R.id.divtxtComment).visibility(View.GONE);
					imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);
				} else {
					aq.id(R.id.divtxtComment).visibility(View.VISIBLE);
					txtComment.requestFocus();

					imm.showSoftInput(txtComment, InputMethodManager.SHOW_IMPLICIT);
					// A new listener is set each time the box opens, replacing the earlier one, so
					// only one editor listener is ever attached.
					TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView view,
								int actionId, KeyEvent event) {
							boolean handled = false;

							// The keyboard's send key arrives as IME_ACTION_SEND, Enter on a
							// hardware keyboard as IME_NULL. Both cases go through the send
							// button's click, so the same empty-text check applies.
							if ((actionId == EditorInfo.IME_ACTION_SEND)
									|| (actionId == EditorInfo.IME_NULL)) {
								// click() on the send button runs this same onclicked listener
								// through its button_send branch.
								aq.id(R.id.button_send).click();

								// Returning true consumes the action, so the input method does not
								// act on it as well.
								handled = true;
							}

							return handled;
						}
					};

					txtComment.setOnEditorActionListener(listener);
				}
			} else if (v.getId() == R.id.button_send) {

				CustomEditText txtComment = (CustomEditText) getActivity()
						.findViewById(R.id.txtComment);

				// If the text is empty, nothing is sent and the box stays open.
				if(!txtComment.getText().toString().equals("")){
					// The text is read through aq by the same view id. commentContent also hides
					// the box before it posts.
					commentContent(String.valueOf(aq.id(R.id.txtComment).getText()));
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);

					aq.id(R.id.divtxtComment).visibility(View.GONE);	
				}	
			} else if (v.getId() == R.id.button_cancel) {

				CustomEditText txtComment = (CustomEditText) getActivity()
						.findViewById(R.id.txtComment);

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);

				aq.id(R.id.divtxtComment).visibility(View.GONE);
			} else if (v.getId() == R.id.detail_thumbnail) {
				// Videos open the embedded player URL built from contentid. Every other type opens
				// the image viewer with the item's title and url. This listener is set on the
				// thumbnail only in the photos and videos layout branches.
				if(type.equals("videos")){
					Intent i = new Intent(getActivity().getApplicationContext(),YoutubePlayerWebviewActivity.class);
					// CLEAR_TOP brings an existing player activity forward and finishes any
					// activities above it in the task, instead of stacking a second player.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					i.putExtra("video", "http://www.youtube.com/embed/"+Constants.getClearData(mJsonObject, "contentid"));
					startActivity(i);
				}
				else {
					Intent i = new Intent();
					i.putExtra("title", Constants.getClearData(mJsonObject, "title"));
					i.putExtra("url", Constants.getClearData(mJsonObject,"url"));
					i.setClass(getActivity().getApplicationContext(), ImageViewActivity.class);
					startActivity(i);
				}            
			}
		}
	};

	/**
	 * Android needs an empty public constructor to recreate the fragment from its saved state.
	 */
	public ContentDetailFragment() {

	}

	/**
	 * The item is held in a field and in the fragment arguments, so a fragment that Android makes
	 * anew (after a rotation or a restart) reads it back in onCreateView. It must be set before the
	 * fragment is added.
	 */
	public static ContentDetailFragment newInstance(JSONObject o) {
		ContentDetailFragment cdf = new ContentDetailFragment();
		cdf.setJSONObject(o);

		return cdf;
	}

	/**
	 * o must not be null, because o.toString() is called on it. Each call replaces the arguments
	 * with a new Bundle that holds only "item", the item serialized as a string.
	 */
	public void setJSONObject(JSONObject o) {
		mJsonObject = o;
		Bundle args = new Bundle();
		args.putString("item", o.toString());
		setArguments(args);
	}

	public void updateNewsDetail() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The NewApi lint check is suppressed for calls such as setX, setY and Display.getSize. Only
	 * the display-size read is split by SDK level below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to its
		// container.
		View v = inflater.inflate(R.layout.details_content, container, false);
		aq = new AQuery(v);

		jsonList = new ArrayList<JSONObject>();
		
		// commonHelper is needed for the avatar, the date handling and the settings below, and by
		// every request, so it must be set before loadDetails runs.
		commonHelper = new CommonHelper(getActivity());

		// A fragment made anew by Android reads its item back from its arguments.
		if (mJsonObject == null) {
			try {
				mJsonObject = new JSONObject(getArguments().getString("item"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		type = Constants.getClearData(mJsonObject, "type");
		
		String title = Constants.getClearData(mJsonObject, "title");
		String description = Constants.getClearData(mJsonObject, "description");
		String url = Constants.getClearData(mJsonObject, "url");
		String thumbnail = Constants.getClearData(mJsonObject, "thumbnail");
		String createdon = Constants.getClearData(mJsonObject, "createdon");
		String contentid = Constants.getClearData(mJsonObject, "contentid");

		// width and height are in pixels. For example, on a 720x1280 screen width is 720, and
		// every layout sum below starts from it.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0;
		int height = 0;
		int ver = Build.VERSION.SDK_INT;

		// Below API 13 the older Display.getWidth and getHeight are used. API 13 and later both
		// take the getSize path; those two branches do the same thing.
		if (ver < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
		} else if (ver == Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else if (ver > Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}

		int headerWidth = 0;
		int headerHeight = 0;

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		RelativeLayout headerLayout = (RelativeLayout) v.findViewById(R.id.detail_header);
		headerLayout.setGravity(Gravity.TOP);
		headerWidth = width;
		// The header is 260dp tall, converted to pixels. At density 2.0 that is 520 px, and the
		// header spans the full screen width.
		headerHeight = (int) (metrics.density * 260);
		headerLayout.setX(0);
		LinearLayout.LayoutParams headerparams = new LinearLayout.LayoutParams(headerWidth, headerHeight);
		headerLayout.setLayoutParams(headerparams);		
		
		thumb = (ImageView)v.findViewById(R.id.detail_thumbnail);		
		avatar = (ImageView)v.findViewById(R.id.detail_avatar);
		LinearLayout divComment = (LinearLayout)v.findViewById(R.id.divtxtComment);
		
		// The avatar is a 38dp square: 76x76 px at density 2.0.
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams((int)(38*metrics.density),(int)(38*metrics.density));
		
		// round sets the corner radius, ratio 1.0 keeps the image square, and targetWidth lets
		// AQuery load the bitmap at about the avatar's pixel width.
		ImageOptions options = new ImageOptions();
		options.round = 40;
		options.ratio=1.0f;
		options.targetWidth = (int)(38*metrics.density);	
		
		// The default avatar stays unless loadDetails receives a non-empty ownerregisterid.
		aq.id(avatar).image(commonHelper.getAppDefaultAvatar(), options);
				
		avatar.setBaselineAlignBottom(false);
		avatar.setLayoutParams(pm);
		avatar.setScaleType(ScaleType.MATRIX);
		
		CustomText contentText = (CustomText) v.findViewById(R.id.detail_title);
		contentText.setText(title);
		// The text width is the screen width minus 155dp. At width 720 and density 2.0: 720 - 310
		// = 410 px. The same width is used for line1, infoLabel and detailLine2.
		contentText.setWidth((int) (width - 155 * metrics.density));		
		contentText.setTextSize(10.0f);
		contentText.setMaxLines(1);

		TextView line1 = (TextView)v.findViewById(R.id.detail_line_1);
		line1.setWidth((int) (width - 155 * metrics.density));
		// A one-dp height makes line1 a thin rule between the title and the info line.
		line1.setHeight((int) (metrics.density));

		infoLabel = (CustomText)v.findViewById(R.id.detail_info);
		infoLabel.setWidth((int) (width - 155 * metrics.density));
		infoLabel.setTextSize(10.0f);
		// The info label and the rule below it start hidden. Only a createdon date that parses can
		// show them here.
		infoLabel.setVisibility(View.GONE);

		detailLine2 = (TextView)v.findViewById(R.id.detail_line_2);
		detailLine2.setWidth((int) (width - 155 * metrics.density));
		detailLine2.setHeight((int) (metrics.density));
		detailLine2.setVisibility(View.GONE);

		// Example: a parsed date fills infoLabel. For videos, a HideVideoDetailsDate setting of
		// "1" keeps both views hidden, while any other non-empty number, an empty string or null
		// shows them. Photos always show them.
		if(createdon != null && !createdon.equals("")){
			
			Date d = commonHelper.convertStringToDate(createdon);
			if(d != null){
				infoLabel.setText(commonHelper.convertDateToString(d, "EEE MMM dd yyyy"));
				System.out.println("date "+commonHelper.convertDateToString(d, "EEE MMM dd yyyy"));


				if(type.equals("videos")){
					String hideDate = commonHelper.getAppSettingByKey("HideVideoDetailsDate");
					System.out.println("hideDate "+hideDate);
					if(hideDate != null && !hideDate.equals("") && Integer.parseInt(hideDate) == 1){
						infoLabel.setVisibility(View.GONE);
						detailLine2.setVisibility(View.GONE);
					}
					else{
						infoLabel.setVisibility(View.VISIBLE);						
						detailLine2.setVisibility(View.VISIBLE);
					}	
				}
				else{
					infoLabel.setVisibility(View.VISIBLE);						
					detailLine2.setVisibility(View.VISIBLE);
				}			
			}
		}

		ImageView likeIcon = (ImageView)v.findViewById(R.id.detail_likes);
		ImageView commentIcon = (ImageView)v.findViewById(R.id.detail_comments);
		// The like icon is 9x8dp and the comment icon is 10x9dp, i.e. 18x16 px and 20x18 px at
		// density 2.0.
		likeIcon.setLayoutParams(new RelativeLayout.LayoutParams((int)(9*metrics.density),(int)(8*metrics.density)));
		commentIcon.setLayoutParams(new RelativeLayout.LayoutParams((int)(10*metrics.density),(int)(9*metrics.density)));

		numberoflikes = (CustomText)v.findViewById(R.id.detail_number_likes);
		numberofcomments = (CustomText)v.findViewById(R.id.detail_number_comments);
		// Both counters start at "0" until loadDetails replaces them with the server totals.
		numberoflikes.setText("0");
		numberoflikes.setTextSize(10.0f);
		numberofcomments.setText("0");
		numberofcomments.setTextSize(10.0f);

		buttonLike = (ImageButton)v.findViewById(R.id.button_like);
		buttonComment = (ImageButton)v.findViewById(R.id.button_comment);
		buttonLike.setBackgroundColor(Color.TRANSPARENT);
		buttonComment.setBackgroundColor(Color.TRANSPARENT);	
		
		buttonLike.setOnClickListener(onclicked);
		buttonComment.setOnClickListener(onclicked);

		listcomments = (ListView)v.findViewById(R.id.detail_list_comments);
		txtcomment = (EditText)v.findViewById(R.id.txtComment);
		// The comment field is raised above its overlapping siblings so it stays visible when the
		// box opens.
		txtcomment.bringToFront();
		Button buttonsend = (Button)v.findViewById(R.id.button_send);
		Button buttoncancel = (Button)v.findViewById(R.id.button_cancel);
		buttonsend.setOnClickListener(onclicked);
		buttoncancel.setOnClickListener(onclicked);

		// The photo layout shows the full image at full width and 191dp tall, and hides the play
		// icon. The views below the image are placed by absolute X/Y offsets in dp.
		if(type.equals("photos")){
			aq.id(R.id.icon_play).visibility(View.GONE);

			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(width, (int)(191 * metrics.density));
			// Photos load the item's "url" into the thumbnail view; videos load its "thumbnail"
			// field instead.
			aq.id(thumb).image(url);
			thumb.setLayoutParams(params);
			thumb.setScaleType(ScaleType.CENTER_CROP);
			
			thumb.setOnClickListener(onclicked);

			// The comment box is placed 30dp above the image's bottom edge. At density 2.0:
			// (int)(191*2) - 60 = 382 - 60 = 322 px.
			divComment.setY(((int)(191 * metrics.density))-(30*metrics.density));

			avatar.setX(9*metrics.density);
			avatar.setY(202*metrics.density);
			contentText.setX(58*metrics.density);
			contentText.setY(199*metrics.density);

			line1.setX(58*metrics.density);
			line1.setY(218*metrics.density);

			infoLabel.setX(58*metrics.density);
			infoLabel.setY(220*metrics.density);

			detailLine2.setX(58*metrics.density);
			detailLine2.setY(235*metrics.density);

			likeIcon.setX(58*metrics.density);
			likeIcon.setY(242*metrics.density);

			commentIcon.setX(105*metrics.density);
			commentIcon.setY(243*metrics.density);

			numberoflikes.setX(75*metrics.density);
			numberoflikes.setY(240*metrics.density);

			numberofcomments.setX(122*metrics.density);
			numberofcomments.setY(240*metrics.density);

			// The like and comment buttons sit 100dp in from the right edge: 720 - 200 = 520 px at
			// width 720 and density 2.0.
			buttonLike.setX(width - 100*metrics.density);
			buttonLike.setY(189*metrics.density);

			buttonComment.setX(width - 100*metrics.density);	
			buttonComment.setY(218*metrics.density);

			listcomments.setX(0);
			listcomments.setY(0);
			listcomments.setBackgroundColor(Color.WHITE);


		}
		else if(type.equals("videos")){
			// Videos hide the fullscreen icon and keep the play icon, the reverse of the photo
			// layout.
			aq.id(R.id.icon_fullscreen).visibility(View.GONE);

			// The video thumbnail is 17dp narrower than the screen, with margins left 9, top 6,
			// right 6. At density 2.0 it is 686x338 px.
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams((int)(width-17 * metrics.density), (int)(169 * metrics.density));
			params.setMargins((int)(9 * metrics.density), (int)(6 * metrics.density), (int)(6 * metrics.density),0);

			aq.id(thumb).image(thumbnail);
			thumb.setLayoutParams(params);
			thumb.setScaleType(ScaleType.CENTER_CROP);
			thumb.setBackgroundResource(R.drawable.border_video_details);
			thumb.setPadding((int)(5 * metrics.density), (int)(5 * metrics.density), (int)(5 * metrics.density), (int)(5 * metrics.density));			
			thumb.setOnClickListener(onclicked);

			// The comment box again sits 30dp above the thumbnail area: (int)(175*2) - 60 = 290 px
			// at density 2.0.
			divComment.setY(((int)(175 * metrics.density))-(30*metrics.density));

			avatar.setX(9*metrics.density);
			avatar.setY(190*metrics.density);

			contentText.setX(58*metrics.density);
			contentText.setY(187*metrics.density);

			line1.setX(58*metrics.density);
			line1.setY(206*metrics.density);

			infoLabel.setX(58*metrics.density);
			infoLabel.setY(208*metrics.density);

			detailLine2.setX(58*metrics.density);
			detailLine2.setY(223*metrics.density);

			likeIcon.setX(58*metrics.density);
			likeIcon.setY(230*metrics.density);

			commentIcon.setX(105*metrics.density);
			commentIcon.setY(231*metrics.density);

			numberoflikes.setX(75*metrics.density);
			numberoflikes.setY(228*metrics.density);

			numberofcomments.setX(122*metrics.density);
			numberofcomments.setY(228*metrics.density);

			buttonLike.setX(width - 100*metrics.density);
			buttonLike.setY(177*metrics.density);

			buttonComment.setX(width - 100*metrics.density);	
			buttonComment.setY(205*metrics.density);

			listcomments.setX(0);
			listcomments.setY(0);
			listcomments.setBackgroundColor(Color.WHITE);

		}

		// This must come last, because the reply handler writes into the views, fields and type
		// set above.
		loadDetails();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Posts the item's identity and shows a modal "Loading..." dialog, which each callback
	 * dismisses while the activity is present. It runs once per view creation and again after each
	 * successful comment.
	 */
	private void loadDetails(){
		String url = commonHelper.getCurrentApiServer()+getString(R.string.getdetails_url);
		final ProgressDialog loadingdialog = ProgressDialog.show(getActivity(), null,"Loading...");
		RequestParams params = new RequestParams();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("type",type);
		params.put("deviceid",commonHelper.getDeviceId());
		// email is always sent as an empty string.
		params.put("email", "");
		params.put("contentid", Constants.getClearData(mJsonObject, "contentid"));

		AsyncHttpClient client = Constants.getNewHttpClient();
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
				// The screen was left before the answer came: its dialog and views are gone with it.
				if (getActivity() == null) return;

				try {


					if(json != null){
						// A missing key makes getInt or getString throw JSONException. The catch
						// below prints it, and the dialog is still dismissed afterward.
						int success = json.getInt("success");
						if(success == 1){

							// Only isliked == 1 changes the button, to the liked image in a
							// disabled state. Any other value leaves the button as it is.
							int isliked = json.getInt("isliked");
							if(isliked == 1){
								//disable like button
								aq.id(buttonLike).image(R.drawable.button_liked);
								buttonLike.setEnabled(false);
							}
							// The server totals replace the counter text, which likeContent later
							// parses as an int.
							numberoflikes.setText(json.getString("totallikes"));
							numberofcomments.setText(json.getString("totalcomments"));

							// A non-empty ownerregisterid replaces the default avatar with a
							// picture loaded from a URL built from that id.
							if(!json.getString("ownerregisterid").equals("")){
								aq.id(avatar).image("http://graph.facebook.com/"+json.getString("ownerregisterid")+"/picture");
							}

							// When both uploader and upload time are present, "by <user> <time>"
							// overwrites the date text. For videos, a HideVideoDetailsDate of 1
							// hides it; otherwise visibility stays as onCreateView left it, which
							// is visible only if createdon parsed. When either field is empty,
							// both views are hidden.
							if(!json.getString("uploaduser").equals("")&& !json.getString("uploadon").equals("")){
								infoLabel.setText("by "+json.getString("uploaduser") + " "+ json.getString("uploadon"));

								if(type.equals("videos")){
									String hideDate = commonHelper.getAppSettingByKey("HideVideoDetailsDate");
									if(hideDate != null && !hideDate.equals("") && Integer.parseInt(hideDate) == 1){
										infoLabel.setVisibility(View.GONE);
										detailLine2.setVisibility(View.GONE);
									}
								}
								else{
									infoLabel.setVisibility(View.VISIBLE);						
									detailLine2.setVisibility(View.VISIBLE);
								}	
							}
							else{
								infoLabel.setVisibility(View.GONE);						
								detailLine2.setVisibility(View.GONE);
							}






							// The comments arrive as a string that holds a JSON array, so they are
							// parsed a second time here.
							String comments = json.getString("comments");

							if(!comments.equals("")){
								JSONArray commentList = new JSONArray(comments);

								if(commentList != null && commentList.length()>0){
									// The list is cleared and refilled, so repeated loads replace
									// the comments rather than append them. An empty array keeps
									// whatever list is already shown.
									jsonList.clear();
									for(int i=0;i<commentList.length();i++){
										jsonList.add(commentList.getJSONObject(i));
									}

									// The first load creates the adapter over jsonList and
									// attaches it through loadComments. Later loads only hand the
									// refreshed list to resetList.
									if(listAdapter == null){
										listAdapter = new CommentsListAdapter(getActivity(),R.layout.json_commentslistview,jsonList);
										loadComments();					
									}
									else{
										listAdapter.resetList(jsonList);
									}
								}
							}
						}			
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dismiss runs after the try/catch, so a malformed reply still closes the
				// dialog.
				loadingdialog.dismiss();


			}

			// There are two onFailure overloads: one for an error body that parsed as JSON and one
			// for a string body. Both must dismiss the dialog while the screen is there.
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {				
				if (getActivity() == null) return;
				// A status of 0 means no HTTP response arrived. getClass().equals matches exact
				// classes only, so for example an UnknownHostException, a subclass of IOException,
				// shows no toast here.
				if(statusCode == 0){
					if (e.getClass().equals(IOException.class)){
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(MalformedURLException.class)){
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(ConnectTimeoutException.class)|| e.getClass().equals(SocketTimeoutException.class)){
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:"+ e.getCause() + " // " + e.getClass() + " // "
						+ e.getMessage());
				// The dialog is dismissed for every failure while the activity is present,
				// whatever the status code.
				loadingdialog.dismiss();


			}

			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, String errorResponse,
					Throwable e) {
				if (getActivity() == null) return;

				if(statusCode == 0){
					if (e.getClass().equals(IOException.class)){
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(MalformedURLException.class)){
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(ConnectTimeoutException.class)|| e.getClass().equals(SocketTimeoutException.class)){
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:"+ e.getCause() + " // " + e.getClass() + " // "
						+ e.getMessage());
				// Same handling as the JSON-body overload above.
				loadingdialog.dismiss();  

			}
		});

	}

	/**
	 * Attaches the shared adapter to the comment list. It is called only when the adapter is first
	 * created.
	 */
	private void loadComments(){

		System.out.println("response json: "+jsonList);
		listcomments.setAdapter(listAdapter);

	}

	/**
	 * Posts the comment together with the item's metadata and an owner id chosen by type. No
	 * progress dialog is shown; on success the details are reloaded.
	 */
	private void commentContent(String comment){
		String url = commonHelper.getCurrentApiServer()+getString(R.string.commentcontent_url);
		RequestParams params = new RequestParams();

		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("type",type);
		params.put("deviceid",commonHelper.getDeviceId());
		params.put("email", "");		
		params.put("contentid", Constants.getClearData(mJsonObject, "contentid"));
		params.put("contentTitle", Constants.getClearData(mJsonObject, "title"));
		params.put("contentDescription", Constants.getClearData(mJsonObject, "description"));
		params.put("contentUrl", Constants.getClearData(mJsonObject, "url"));
		params.put("contentThumbnail", Constants.getClearData(mJsonObject, "thumbnail"));

		String ownerid = "";
		
		// Photos use the app's configured photo owner id and videos its video owner name; any
		// other type sends an empty ownerid.
		if(type.equals("photos"))
			ownerid = commonHelper.getAppFlickrUserId();
		else if(type.equals("videos"))
			ownerid = commonHelper.getAppYoutubeUsername();
		
		params.put("ownerid", ownerid);
		params.put("commentText", comment);

		// The box is hidden here as well as in the send branch, so any caller of this method
		// closes it.
		aq.id(R.id.divtxtComment).visibility(View.GONE);
		AsyncHttpClient client = Constants.getNewHttpClient();
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (getActivity() == null) return;
				if(response!=null){
					try {
						int success = response.getInt("success");
						if(success == 1){
							// The field is cleared only after the server reports success, so a
							// failed post keeps the typed text.
							aq.id(R.id.txtComment).text("");
							// The reload opens a new progress dialog and refreshes both counts and
							// comments, so the new comment appears.
							loadDetails();
						}
						else{
							// If success is not 1, the reply is only logged, and the field keeps
							// its text.
							System.out.println("Failed to comment: "+response);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}

			// On a network or HTTP failure the user sees at most a toast; nothing is retried and
			// the text stays in the field.
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {				
				if (getActivity() == null) return;
				if(statusCode == 0){
					if (e.getClass().equals(IOException.class)){
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(MalformedURLException.class)){
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(ConnectTimeoutException.class)|| e.getClass().equals(SocketTimeoutException.class)){
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:"+ e.getCause() + " // " + e.getClass() + " // "
						+ e.getMessage());
			}

			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, String errorResponse,
					Throwable e) {
				if (getActivity() == null) return;

				if(statusCode == 0){
					if (e.getClass().equals(IOException.class)){
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(MalformedURLException.class)){
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(ConnectTimeoutException.class)|| e.getClass().equals(SocketTimeoutException.class)){
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:"+ e.getCause() + " // " + e.getClass() + " // "
						+ e.getMessage());
			}
		});
	}


	/**
	 * Updates the screen before the request returns: the button turns liked and disabled, and the
	 * counter goes up by one. The reply handler undoes this only when the server says the like
	 * failed and the item is not liked.
	 */
	private void likeContent(){
		String url = commonHelper.getCurrentApiServer()+getString(R.string.likecontent_url);
		RequestParams params = new RequestParams();

		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("type",type);
		params.put("deviceid",commonHelper.getDeviceId());
		params.put("email", "");		
		params.put("contentid", Constants.getClearData(mJsonObject, "contentid"));
		params.put("contentTitle", Constants.getClearData(mJsonObject, "title"));
		params.put("contentDescription", Constants.getClearData(mJsonObject, "description"));
		params.put("contentUrl", Constants.getClearData(mJsonObject, "url"));
		params.put("contentThumbnail", Constants.getClearData(mJsonObject, "thumbnail"));
		
		String ownerid = "";
		
		if(type.equals("photos"))
			ownerid = commonHelper.getAppFlickrUserId();
		else if(type.equals("videos"))
			ownerid = commonHelper.getAppYoutubeUsername();
		
		params.put("ownerid", ownerid);

		aq.id(buttonLike).image(R.drawable.button_liked);
		buttonLike.setEnabled(false);

		// Example: counter text "5" becomes "6" right away. Text that is not an integer makes
		// parseInt throw here.
		int totallikes = Integer.parseInt(numberoflikes.getText().toString());
		aq.id(numberoflikes).text(String.valueOf(totallikes + 1));

		System.out.println("params : "+totallikes);
		
		AsyncHttpClient client = Constants.getNewHttpClient();
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(response!=null){
					try {
						int success = response.getInt("success");
						// success == 1 keeps the updated state. Otherwise isliked == 1 keeps the
						// button disabled and the count as is. isliked of 0 restores the like
						// button and takes the count back down, e.g. from "6" to "5".
						if(success != 1){

							int isliked = response.getInt("isliked");

							if(isliked == 1){
								aq.id(buttonLike).image(R.drawable.button_liked);
								buttonLike.setEnabled(false);
							}
							else{
								aq.id(buttonLike).image(R.drawable.button_like);
								buttonLike.setEnabled(true);
								int totallikes = Integer.parseInt(numberoflikes.getText().toString());
								aq.id(numberoflikes).text(String.valueOf(totallikes - 1));
								System.out.println("Like failed: "+response);
							}		
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}

			// Network failures show a toast but leave the liked state and the raised count in
			// place.
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {				
				if (getActivity() == null) return;
				if(statusCode == 0){
					if (e.getClass().equals(IOException.class)){
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(MalformedURLException.class)){
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(ConnectTimeoutException.class)|| e.getClass().equals(SocketTimeoutException.class)){
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:"+ e.getCause() + " // " + e.getClass() + " // "
						+ e.getMessage());
			}

			// Same handling as the JSON-body overload above; the screen is not rolled back here
			// either.
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, String errorResponse,
					Throwable e) {
				if (getActivity() == null) return;

				if(statusCode == 0){
					if (e.getClass().equals(IOException.class)){
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(MalformedURLException.class)){
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					}
					else if (e.getClass().equals(ConnectTimeoutException.class)|| e.getClass().equals(SocketTimeoutException.class)){
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:"+ e.getCause() + " // " + e.getClass() + " // "
						+ e.getMessage());
			}
		});
	}


}
