/*
 * Runs an activity's start-up configuration sequence against an API server. It seeds default
 * settings from string resources, downloads zip archives into private app storage, and rebuilds
 * the settings, menu tree and beacon tables from a config JSON before restarting into
 * WelcomeActivity. Control passes through asynchronous AQuery callbacks: checkBackground leads to
 * gotoCheckVersion, then checkVersion, then either getAppResources (which extracts the archive,
 * applies the config and reopens the app) or updateAndOpenApp; preview mode enters at
 * getPreviewApp instead. Failed requests go to showRetryButton, which replays a step from values
 * kept in the settings table, with a static counter shared across attempts.
 */
package bvn.moball01.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bvn.moball01.R;
import bvn.moball01.WelcomeActivity;
import bvn.moball01.datahandler.DBIbeacon;
import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DBMsgQueue;
import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DatabaseHandler;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHandler {
	/**
	 * Public and static, so it is also reachable from outside this class.
	 */
	public static int retryTime = 0;
	private DatabaseHandler db;	
	private AQuery aq;
	/**
	 * Step names handed to showRetryButton and stored as the retry and skip button tags; that
	 * method compares them with ==, so callers must pass these same constants.
	 */
	public static final String status_checkVersion 		= "checkVersion";
	public static final String status_checkVersionUpdate = "checkVersionUpdate";
	public static final String status_checkBackground 	= "checkBackground";
	public static final String status_getPreviewApp 	= "getPreviewApp";
	public static final String status_getAppResources	= "getAppResources";
	private Activity thisActivity ;
	ProgressBar progressBackground;
	private CommonHelper commonHelper;
	private ProgressBar progressBar;
	private TextView txtProgress2;
	
	/**
	 * Bound to the main looper, so progress bar updates posted here run on the UI thread wherever
	 * they are posted from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Order matters: clearApp may wipe every setting, and only afterwards are the API server and
	 * editor defaults seeded again. A null needClearApp throws on unboxing inside clearApp.
	 */
	public ConfigHandler(Activity act, Boolean needClearApp) {
		this.thisActivity 	= act;
		this.aq 		= new AQuery(this.thisActivity);
		// init
		db = new DatabaseHandler(act) ;
		// Views are looked up once here, so the activity's content view must already be set and
		// contain these ids when the handler is built.
		this.progressBackground	= (ProgressBar) this.thisActivity.findViewById(R.id.progress_check_background);	
		this.commonHelper		= new CommonHelper(this.thisActivity);
		this.progressBar		= (ProgressBar) this.thisActivity.findViewById(R.id.progressBar);
		txtProgress2 			= (TextView) this.thisActivity.findViewById(R.id.progress_warning_sentence_2);
		
		//clear app
		this.clearApp(needClearApp);
		this.checkAppPreSettings();
		this.checkCurrentEditor();
	}
	
	public void clearApp(Boolean condition) {
		// remove all file in FILE
		if(condition) {
			db.deleteSetting();
			db.deleteAllMenu();
			db.deleteDBCache();
			
			// Removes every file in the app's internal files directory, including images extracted
			// from earlier archives.
			for (String fileName: this.thisActivity.fileList())
			    this.thisActivity.deleteFile(fileName);
			
			this.checkAppPreSettings();
		}
	}
	
	private void checkAppPreSettings() {
		// The default is seeded only when no row exists; the value comes from a string resource
		// found by name, so the package must define a "CurrentApiServer" string.
		DBSetting currentAPISettings 	= this.db.getSetting("CurrentApiServer");
		if(currentAPISettings == null) {
			String currentAPI 	= this.thisActivity.getString( this.thisActivity.getResources().getIdentifier( "CurrentApiServer", "string", this.thisActivity.getPackageName()));
			if(currentAPI != null) 
				this.insertCurrentSettings(currentAPI, "CurrentApiServer");
		} 
	}
	
	private boolean checkCurrentEditor() {
		DBSetting currentEditorSettings 	= this.db.getSetting("CurrentEditor");
		// Unlike the API server, the editor is seeded again when the stored value is empty as well
		// as when it is missing. The boolean result is ignored by the constructor.
		if(currentEditorSettings == null || TextUtils.isEmpty(currentEditorSettings.getValue()) ) { 
			String currentEditor 	= this.thisActivity.getString( this.thisActivity.getResources().getIdentifier( "CurrentEditor", "string", this.thisActivity.getPackageName()));
			if(currentEditor == null) return false;
			this.insertCurrentSettings(currentEditor, "CurrentEditor");
		}
		return true;
	}
	
	public boolean isPreviewApp() {
		return this.commonHelper.isPreviewApp();
	}
	
	/**
	 * True when a non-empty editor is stored, whether it came from the resource default or from an
	 * applied config.
	 */
	public boolean isOpenedPreviewApp() {
		DBSetting currentEditorSettings 	= this.db.getSetting("CurrentEditor");
		return (currentEditorSettings != null && !TextUtils.isEmpty(currentEditorSettings.getValue()));
	}
	
	/**
	 * Both getters return "" rather than null when nothing is stored, so a replayed step receives
	 * empty strings.
	 */
	public String getPreviousAppcode() {
		DBSetting dbPreviewAppcode = this.db.getSetting("previewAppcode");
		return (dbPreviewAppcode != null && !TextUtils.isEmpty(dbPreviewAppcode.getValue())) ? dbPreviewAppcode.getValue() : "";
	}
	
	public String getPreviousConfigString() {
		DBSetting dbPreviewAppcode = this.db.getSetting("AppConfig");
		return (dbPreviewAppcode != null && !TextUtils.isEmpty(dbPreviewAppcode.getValue())) ? dbPreviewAppcode.getValue() : "";
	}
	
	/**
	 * The code is stored before the request so a retry can replay it. A successful reply with
	 * status "updated" downloads resources for this code, "suspended" closes the activity, and any
	 * other status opens the app. The method always returns true, whatever the request's outcome.
	 */
	public boolean getPreviewApp(final String appcode) {
		this.insertCurrentSettings(appcode, "previewAppcode");
		System.out.println("previewAppcode: " + this.getPreviousAppcode());
		String url 					= this.commonHelper.getCurrentApiServer() + this.thisActivity.getString(R.string.api_preview_app);
		Map<String,Object> params 	= new HashMap<String, Object>();
		params.put("deviceid", 			this.commonHelper.getDeviceId());
		params.put("code", 				appcode); 
		params.put("density",			this.commonHelper.getDensity());
		params.put("app_version", 		this.commonHelper.getAppVersion());
		params.put("device_info",		this.commonHelper.getAppInfo());
		this.aq.progress(this.progressBar).ajax(url, params, JSONObject.class, 
			new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,AjaxStatus status) {
					try {
						if( json != null ) {
							// Any JSON reply counts as an answered step and clears the shared
							// retry count.
							retryTime = 0;
							if(json.optString("success").equals("1")) {
								// Lowercasing with a fixed locale keeps the status comparison
								// independent of the device language.
								String statusConfig = json.optString("status").toLowerCase(Locale.UK);
								if(statusConfig.equals("updated") ) {
									String config = json.optString("config");
									ConfigHandler.this.getAppResources(config, appcode);
								} else if(statusConfig.equals("suspended")) {
									thisActivity.finish();
								} else {
									ConfigHandler.this.openApp();
								}
							} else {
								// An invalid code brings the code popup back and hides the
								// progress layer; this path does not go through showRetryButton.
								Toast.makeText(thisActivity, "Preview code " + appcode + " entered is not valid", Toast.LENGTH_LONG).show();
								aq.id(R.id.preview_appcode_popup).visibility(View.VISIBLE);
								aq.id(R.id.progress_layer).visibility(View.GONE);
							}
						} else {
							// With no JSON, the toast tells a network error apart from any other
							// failure, but both reopen the popup for a new code.
							if(status.getCode() == AjaxStatus.NETWORK_ERROR) {
								Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(thisActivity, "Preview code " + appcode + " entered is not valid", Toast.LENGTH_LONG).show();
							}
							aq.id(R.id.preview_appcode_popup).visibility(View.VISIBLE);
							aq.id(R.id.progress_layer).visibility(View.GONE);
						}
					} catch (Exception e) {
			            e.printStackTrace();
			        }
				}
		});
		return true;
	}
		
	/**
	 * The current activity is finished before WelcomeActivity is started from it, so the start-up
	 * screen leaves the back stack.
	 */
	public void openApp() {
		thisActivity.finish();
		Intent i = new Intent(thisActivity, WelcomeActivity.class);
		thisActivity.startActivity(i);
	}
	
	/**
	 * The config string is stored as "AppConfig" first so a retry can replay it. The editor is
	 * read from the nested config.CurrentEditor field and stays "" if the string does not parse.
	 * The reply is downloaded as a File holding a zip archive.
	 */
	public void getAppResources(final String configString, final String appcode) {
		this.insertCurrentSettings(configString, "AppConfig");
		String currentEditor = "";
		try {
			currentEditor = new JSONObject(configString).getJSONObject("config").optString("CurrentEditor");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = this.commonHelper.getCurrentApiServer() + thisActivity.getString(R.string.api_get_resource);
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("editor", currentEditor);
		params.put("deviceid", 			this.commonHelper.getDeviceId());
		params.put("config_version", 	this.commonHelper.getConfigVersion()); 
		params.put("app_version", 		this.commonHelper.getAppVersion());
		params.put("device_info",		this.commonHelper.getAppInfo());
		params.put("density",			this.commonHelper.getDensity());
		// The checkVersion path passes "", so the code parameter is sent only for preview
		// downloads.
		if(appcode.length() > 0) 
			params.put("code", 			appcode);
		 
		this.aq.progress(this.progressBar).ajax(url, params, File.class, new AjaxCallback<File>() {
			@Override
			public void callback(final String url, final File file, final AjaxStatus status) {
				// Everything below, including reading the archive, runs on the UI thread.
				ConfigHandler.this.thisActivity.runOnUiThread(new Runnable() {
				      public void run() {      

				if(file != null) {
					System.out.println("File:"+file.length()+ " // " + file.getAbsolutePath());
					
					long progressIncrement = 0;
					
				    ConfigHandler.this.mHandler.post(new Runnable() {
				        @Override
				        public void run() {
				        	// The bar's maximum is the archive's compressed size in bytes.
				        	ConfigHandler.this.progressBar.setMax((int)file.length());
				        	ConfigHandler.this.progressBar.setProgress(0);
				        }
				    });
				    
					FileInputStream fin;
					try {
						fin = new FileInputStream(file);
						ZipInputStream zin = new ZipInputStream(fin);
						ZipEntry ze = null;
						while ((ze = zin.getNextEntry()) != null) {
						    // Only top-level file entries are extracted: any name containing '/'
						    // is skipped. Each entry is written under its own name to private
						    // storage, replacing a file of the same name.
						    if(!ze.isDirectory() && !ze.getName().contains("/")){
						    	try {
									FileOutputStream fos = ConfigHandler.this.thisActivity.openFileOutput(ze.getName(), Context.MODE_PRIVATE);
							        byte[] buffer = new byte[1024];
							        int count;
							        while ((count = zin.read(buffer)) != -1) {
							            fos.write(buffer, 0, count);
							        }
							        
							        // Progress adds each entry's uncompressed size but is bounded
							        // by the compressed length, so updates stop once the sum
							        // passes it. For a 10,000-byte archive with entries of 4,000
							        // and 8,000 bytes, 4,000 is posted and the total of 12,000 is
							        // not.
							        progressIncrement += ze.getSize();
							        final int pI = (int)progressIncrement;
							        if(progressIncrement <= file.length()) {
								        mHandler.post(new Runnable() {
											public void run() {
											    ConfigHandler.this.progressBar.setProgress(pI);
											}
										});
							        }
							    
							        zin.closeEntry();
							        fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
						    }
						}
						zin.close();
					} catch (Exception e) {
						ConfigHandler.this.showRetryButton(ConfigHandler.status_getAppResources);
						System.out.println(e);
						return;
					}
					// The new config is applied and the app reopened once the entry loop ends. When
					// extraction threw, the retry above runs instead.
					retryTime = 0;
					ConfigHandler.this.addConfig(configString);
					ConfigHandler.this.openApp();
				} else {
					// With no file, a retry is scheduled whatever the status; the toast is shown
					// only for network errors.
					if(status.getCode() == AjaxStatus.NETWORK_ERROR) {
						Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
					}
					ConfigHandler.this.showRetryButton(ConfigHandler.status_getAppResources);
					System.out.println("NO file on "+ url);
				}
			
				      }            
					});
			}
		});
	}
	

	/**
	 * Clears the stored beacon string first. The background archive is downloaded only while no
	 * "IconBackground" setting exists; otherwise the stored file name is reused.
	 */
	public void checkBackground() {
		this.commonHelper.saveIbeaconStored("");
		if(db.getSetting("IconBackground") == null ) {
			progressBackground.setVisibility(View.VISIBLE);
			
			String url = this.commonHelper.getCurrentApiServer() + thisActivity.getString(R.string.api_check_background);
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("editor", this.commonHelper.getCurrentEditor());
			params.put("deviceid", this.commonHelper.getDeviceId());
			System.out.println(this.commonHelper.getStringForHttpGet(url, params));
			
			aq.ajax(url, params, File.class, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File file, AjaxStatus status) {
					if(file!= null) {
						retryTime = 0;
						System.out.println("File:"+file.length()+ " // " + file.getAbsolutePath());
						// The name of the last top-level entry extracted is saved as the
						// background. An archive holding bg.png and then bg2.png stores "bg2.png".
						// If no entry qualifies, "" is stored, and later starts fall back to the
						// default background.
						String filename = "";
						try {
							FileInputStream fin = new FileInputStream(file);
							ZipInputStream zin = new ZipInputStream(fin);
							ZipEntry ze = null;
							
							while ((ze = zin.getNextEntry()) != null) {
							    if(!ze.isDirectory() && !ze.getName().contains("/")){
							    	try {
							    		filename = ze.getName();
							    		FileOutputStream fos = ConfigHandler.this.thisActivity.openFileOutput(filename, Context.MODE_PRIVATE);
								        byte[] buffer = new byte[1024];
								        int count;
							        	
								        while ((count = zin.read(buffer)) != -1) {
								            fos.write(buffer, 0, count);
								            
								        }
								        
								        zin.closeEntry();
								        fos.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
							    }
							}
							zin.close();
							fin.close();
						} catch (Exception e) {
							System.out.println(e);
							// A broken archive is not stored, so the next start fetches it again.
							ConfigHandler.this.progressBackground.setVisibility(View.GONE);
							ConfigHandler.this.gotoCheckVersion("");
							return;
						}
						ConfigHandler.this.insertCurrentSettings(filename, "IconBackground");
						System.out.println("background saved after: " + db.getSetting("IconBackground").getValue());
						ConfigHandler.this.progressBackground.setVisibility(View.GONE);
						ConfigHandler.this.gotoCheckVersion(filename);
					} else {
						// Only a network error retries this download. Any other failure shows the
						// default loading background and goes straight to checkVersion, with no
						// background stored.
						if(status.getCode() == AjaxStatus.NETWORK_ERROR) {
							Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
							ConfigHandler.this.showRetryButton(ConfigHandler.status_checkBackground);
						} else {
							System.out.println(status.getCode());
							ConfigHandler.this.aq.id(R.id.popup_preview_appcode).background(R.drawable.loading_background);
							ConfigHandler.this.aq.id(R.id.progress_layer).visibility(View.VISIBLE);
							ConfigHandler.this.progressBackground.setVisibility(View.GONE);
							ConfigHandler.this.checkVersion();
						}
						System.out.println("NO file on "+ url);
					}
				}
			});
		} else {
			// Queued messages are sent only on this branch, when a background is already stored.
			this.sendQueuedMessages();
			this.gotoCheckVersion(db.getSetting("IconBackground").getValue());
		}
	}
	
	private void sendQueuedMessages() {
		final JSONArray queued = db.getStringAllMsgQueueUnsent();
		String queues = queued.toString();
		System.out.println(queues);
		// The queue is sent only when its text form is non-empty. The getter has already marked
		// the messages as sent; the reply is only logged, and a failed post sets them back to
		// waiting.
		if(queues.length() > 0) {
			String url = this.commonHelper.getCurrentApiServer() + thisActivity.getString(R.string.send_queue_message);
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("editor", this.commonHelper.getCurrentEditor());
			params.put("deviceid", this.commonHelper.getDeviceId());
			params.put("queues", queues);
			System.out.println(this.commonHelper.getStringForHttpGet(url, params));
			
			aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if (json != null) {
						try {
							System.out.println(json.toString());
						} catch (Exception e) {
				            e.printStackTrace();
				        }
					} else {
						// Each message is written back as "waiting" with its ID parsed as an int;
						// a non-numeric ID throws NumberFormatException out of the callback.
						for (int i = 0; i < queued.length(); i++) {
							JSONObject q = queued.optJSONObject(i);
							db.addDBMsgQueue(new DBMsgQueue(Integer.parseInt(q.optString("ID")), q.optString("TITLE"), q.optString("MESSAGE"), q.optString("URL"), "waiting"));
						}
					}
				}
			});
		}
	}

	// retry the failed step after a delay, or show the retry button once the retries are used up
	private void showRetryButton(final String status) {
		// retryTime is static, so the count is shared by every ConfigHandler and every step. Each
		// call below 3 schedules one more attempt 5 s later. After that, the counter resets to 0
		// and the retry button is shown instead. A step that gets its reply resets it as well.
		if(retryTime < 3) {
			// A Handler built with no argument binds to the calling thread's looper, so the
			// delayed retry runs on that thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					retryTime++;
					System.out.println("Show retry timeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee" + retryTime);
					// A resources retry replays the stored "AppConfig" and "previewAppcode". It
					// therefore sends whatever preview code was last stored, even when the failed
					// call came from checkVersion with no code.
					if(status == status_checkBackground) {
						checkBackground();		
					} else if(status == status_checkVersion || status == status_checkVersionUpdate){
						checkVersion();	
					} else if(status == status_getPreviewApp) {
						ConfigHandler.this.getPreviewApp(getPreviousAppcode());
					} else if(status == status_getAppResources) {
						ConfigHandler.this.getAppResources(getPreviousConfigString(), getPreviousAppcode());
					}
				}
			}, 5000);
		} else {
			// Once the retries are used up, the background spinner is hidden and the retry layout
			// is shown, with the step name stored as the button's tag.
			retryTime = 0;
			this.progressBackground.setVisibility(View.GONE);
			this.aq.id(R.id.layout_setting_retry).visibility(View.VISIBLE);
			this.aq.id(R.id.btn_retry).visibility(View.VISIBLE);
			// The skip button is offered only for the checkVersionUpdate step.
			if(status == status_checkVersionUpdate) {
				this.aq.id(R.id.btn_skip).visibility(View.VISIBLE);
				this.aq.id(R.id.btn_skip).tag(status);
			} else {
				this.aq.id(R.id.btn_skip).visibility(View.GONE);
			}
			this.aq.id(R.id.btn_retry).tag(status);
		}
	}
	
	/**
	 * A non-empty file name loads that extracted image as the popup background, using
	 * setBackground on API 16 and later and setBackgroundDrawable below it. An empty name uses the
	 * bundled drawable. The progress layer is shown and the version check starts in either case.
	 */
	@SuppressLint("NewApi")
	private void gotoCheckVersion(String filename) {
		if(filename.length() > 0 ) {
			System.out.println("FILE NEW BACKGROUND: " + filename);
			FrameLayout flpv = (FrameLayout) this.aq.id(R.id.popup_preview_appcode).getView();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				flpv.setBackground(this.commonHelper.getImageInternal(filename, "background"));
			} else {
				flpv.setBackgroundDrawable(this.commonHelper.getImageInternal(filename, "background"));
			}
		} else {
			this.aq.id(R.id.popup_preview_appcode).background(R.drawable.loading_background);
		}
		this.aq.id(R.id.progress_layer).visibility(View.VISIBLE);
		this.checkVersion();
	}
	
	/**
	 * A successful reply with status "updated" downloads resources with no preview code, and
	 * "suspended" closes the activity. Any other status applies the config carried in the reply
	 * and opens the app. A reply whose success is not "1" opens the app on the config already
	 * stored.
	 */
	public void checkVersion() {
		String url = this.commonHelper.getCurrentApiServer() + this.thisActivity.getString(R.string.api_check_version);
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("editor", this.commonHelper.getCurrentEditor());
		params.put("density",this.commonHelper.getDensity());
		params.put("deviceid", this.commonHelper.getDeviceId());
		params.put("config_version", this.commonHelper.getConfigVersion()); 
		params.put("app_version", this.commonHelper.getAppVersion());
		params.put("device_info",this.commonHelper.getAppInfo());
		System.out.println(this.commonHelper.getStringForHttpGet(url, params));
		
		this.aq.progress(this.progressBar).ajax(url, params, JSONObject.class, 
			new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try {
						if( json != null ) {
							retryTime = 0;
							if(json.optString("success").equals("1")) {
								String statusConfig = json.optString("status").toLowerCase(Locale.UK);
								if(statusConfig.equals("updated") ) {
									String config = json.optString("config");
									ConfigHandler.this.getAppResources(config, "");
								} else if(statusConfig.equals("suspended")) {
									thisActivity.finish();
								} else {
									String config = json.optString("config");
									ConfigHandler.this.updateAndOpenApp(config);
								}
							} else {
								ConfigHandler.this.openApp();
							}
						} else {
							if(status.getCode() == AjaxStatus.NETWORK_ERROR) {
								Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
							} 
							// The skip option is offered only when an "IconBackgroundBlur" setting
							// exists.
							if(ConfigHandler.this.db.getSetting("IconBackgroundBlur") != null) { 
								ConfigHandler.this.showRetryButton(ConfigHandler.status_checkVersionUpdate);
							} else {
								ConfigHandler.this.showRetryButton(ConfigHandler.status_checkVersion);
							}
							
							System.out.println("CHECK VERSION: NoJSON on "+ url);
						}
					} catch (Exception e) {
			            e.printStackTrace();
			        }
				}
		});
	}
	
	/**
	 * Applies the config synchronously and then restarts into WelcomeActivity.
	 */
	private void updateAndOpenApp(String configString) {
		this.addConfig(configString);
		this.openApp();
	}
	
	/**
	 * Every setting is wiped before the rebuild, including "CurrentApiServer", "CurrentEditor",
	 * "IconBackground", "AppConfig" and "previewAppcode". After an update these exist only if the
	 * config itself carries them.
	 */
	private void addConfig(String configString) {
		System.out.println("GOTO ADD CONFIG");
		try {
			// parsed before clearing, so a reply with no valid config keeps the stored one
			JSONObject json = new JSONObject(configString);
			JSONObject config = json.getJSONObject("config");
			JSONArray names = config.names();
			
			// clear all ...
			db.deleteSetting();
			db.deleteAllMenu();
			db.deleteDBCache();
			
			// "menus" builds the menu tree from the top level, and "icons" stores each entry's
			// icon under its name. "ibeacons" adds beacon rows, and "theme" stores each member as
			// "theme_" plus its key, so {"theme":{"color":"red"}} gives "theme_color" = "red".
			// Every other key is stored as its string form under its own name.
			for(int i = 0; i < names.length(); i++){
				String name = names.getString(i);
				if(name.equals("menus")) {
					JSONArray menus = config.getJSONArray("menus");
					this.addChildMenu(menus, "");
				} else if(name.equals("icons")) {
					JSONArray icons = config.getJSONArray("icons");
					for(int j = 0; j < icons.length(); j++){
						JSONObject jsonObject  = icons.getJSONObject(j);
						this.insertCurrentSettings(jsonObject.optString("icon"), jsonObject.optString("name") );
					}
				} else if(name.equals("ibeacons")) {
					try {
						JSONArray ibeacons = config.getJSONArray("ibeacons");
						this.addIbeacons(ibeacons);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(name.equals("theme")) {
					try {
						JSONObject themes = config.getJSONObject("theme");
						JSONArray themeNames = themes.names();
						for(int j = 0; j < themeNames.length(); j++){
							this.insertCurrentSettings(themes.optString( themeNames.optString(j) ), "theme_" + themeNames.optString(j) );
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(config.optString(name) != null) {
					this.insertCurrentSettings(config.optString(name), name);
				}
			}
			// If either setting is absent, getValue throws here; by then all keys are stored, and
			// the Throwable catch below swallows it.
			System.out.println("Image " + db.getSetting("IconAppLogoSplash").getValue());
			System.out.println("Image " + db.getSetting("IconBackground").getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} 
	}
	
	/**
	 * Any failure stops the loop, and beacons added before it stay in the table.
	 */
	private void addIbeacons(JSONArray ibeacons) {
		try {
			for(int i = 0; i < ibeacons.length(); i++){
				JSONObject ibeacon 	= ibeacons.getJSONObject(i);
				DBIbeacon ib 		= new DBIbeacon(ibeacon);
				db.addDBIbeacon(ib);
			}
		} catch (Throwable t) {
			System.out.println("Exception: " + t.getMessage());
		} 
	}
	/**
	 * Depth-first: each menu row is inserted before its children, so the children can record its
	 * returned row id as their parent, while top-level rows get "". A non-numeric "id" or
	 * "position" throws, and the Throwable catch ends this level early.
	 */
	private void addChildMenu(JSONArray menus, String parent) {
		try {
			for(int i = 0; i < menus.length(); i++){
				JSONObject menuData = menus.getJSONObject(i);

				DBMenu menu = new DBMenu();
				menu.setDisabled(0);
				menu.setServerID( Integer.parseInt(menuData.optString("id")) );
				menu.setIcon( menuData.optString("icon") );
				menu.setUpdatedOn( menuData.optString("updatedOn") );
				menu.setOptions( menuData.optString("options") );
				menu.setModule( menuData.optString("module") );
				menu.setLink( menuData.optString("link") );
				menu.setName( menuData.optString("module") );
				menu.setPosition( Integer.parseInt(menuData.optString("position"))  );
				// "%%" is collapsed to "%" before URL decoding, so "Caf%%C3%%A9" becomes
				// "Caf%C3%A9" and then "Café"; URLDecoder also turns "+" into a space.
				String text = URLDecoder.decode(menuData.optString("title").replace("%%", "%"), "UTF-8");
				menu.setText( text );
				menu.setParent( parent );
				
				int insertedID = db.addDBMenu(menu);
				
				// The method recurses only for "parent" modules whose "children" field is present,
				// non-null and non-empty.
				if(menuData.optString("module").equals("parent") && !menuData.isNull("children")) {
					JSONArray children = menuData.getJSONArray("children");
					if(children.length() > 0) 
						this.addChildMenu(children, String.valueOf(insertedID) );
				}
			}
		} catch (Throwable t) {
			System.out.println("Exception: " + t.getMessage());
		} 
	}
	
	/**
	 * Builds a key–value row and passes it to the database; whether an existing key is replaced is
	 * up to addDBSetting.
	 */
	public void insertCurrentSettings(String currentValue, String key) {
		DBSetting newSetting = new DBSetting();
		newSetting.setKey(key);
		newSetting.setValue(currentValue);
		db.addDBSetting(newSetting);
	}
	
}
