/*
 * Gives app screens one set of shared helpers built around a single Android Context: date parsing
 * and formatting over a fixed list of input patterns, building GET query strings, looking up
 * string resources by name, reporting device and app details as JSON, reading and writing named
 * settings through DatabaseHandler, and loading images from private storage. Each settings getter
 * opens its own DatabaseHandler and returns the stored value, or a default such as null, "0", true
 * or 1 when the key is absent. The iBeacon helpers combine stored last-sent timestamps, a
 * per-beacon cooldown and one "IbeaconStored" setting to decide whether a beacon sighting should
 * be acted on.
 */
package bvn.moball01.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import bvn.moball01.datahandler.DBIbeacon;
import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DatabaseHandler;

import com.arellomobile.android.push.utils.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHelper
{
	 
	/**
	 * Every resource, database, toast and file call goes through this context, so the helper is
	 * only usable while it is valid.
	 */
	private Context currentContext;
	/**
	 * Patterns are tried in this order and the first that parses wins; the timestamp pattern must
	 * stay ahead of "yyyy-MM-dd", because parse accepts a matching prefix and would otherwise read
	 * timestamp text as a bare date and drop the time.
	 */
	private String[] inputFormats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "d/M/y", "dd/MM/yyyy"};
	
	public CommonHelper(Context context) 
	{		
		currentContext = context;
	}
		
    
   @SuppressLint("SimpleDateFormat")
	public File createImageFile() throws IOException {
        // Create an image file name
	   
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File.createTempFile adds generated digits between this prefix and ".jpg", so two calls
        // within the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // Creates an empty file in the public Pictures directory and throws IOException if that
        // directory cannot be written.
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );
        return image;
    }
   
   public String getStringForHttpGet(String url, Map<String, Object> dict)
	{		
		
		// The first non-null entry gets "?" and later ones "&"; null values are skipped entirely,
		// so a map {a=1, b=null, c=2} turns "base" into "base?a=1&c=2", in the map's key order,
		// and a map of only nulls leaves the url unchanged.
		if(dict.size() > 0)
		{
			String urlGet = "";
			int count = 0;			
			for (String key : dict.keySet())
			{				  
				 if(dict.get(key) != null)
				 {
					 urlGet += (count==0) ? "?" : "&";					 
					 urlGet += key + "=" +dict.get(key);					 						
					 count+= 1;
				 }				
			}	
			
			url += urlGet;
		}
		
		return url;
	}
   
	@SuppressLint("SimpleDateFormat")
	public String getDayMonthFromString(String inputText)
	{
	   // Gives "dd/MM" of whatever input pattern matches, or "" when none does.
	   return convertStringDateToString(inputText, "dd/MM");
	}
   
    @SuppressLint("SimpleDateFormat")
	public String convertStringDateToString(String inputText, String format)
	{
    	String formattedDate = "";
    	Date date = null;  	
    	
    	// Null or empty text returns "" without trying any pattern.
    	if(inputText != null&&!inputText.equals("")) {
    		SimpleDateFormat f = new SimpleDateFormat(format);
    	
    		// Parse failures are swallowed so the next pattern gets a chance; date stays null only
    		// if all four fail.
    		for (String currentFormat : inputFormats)
    		{
    			try
    			{
    			    SimpleDateFormat informat = new SimpleDateFormat(currentFormat);
    			    date = informat.parse(inputText);
    			    break;
    			} catch (Exception ex)
    		    {
    			    continue;
    		    }
    		}
    		
    		// Text that no format parses returns "" as well.
    		if(date != null)
    			formattedDate = f.format(date);

    	}
    	
		return formattedDate;
	}
    
    @SuppressLint("SimpleDateFormat")
	public Date convertStringToDate(String inputText)
	{    	 
    	Date date = null;  	
    	
    	// A null input makes every pattern's parse throw, and that is caught too, so null is
    	// returned rather than an exception.
    	for (String currentFormat : inputFormats)
		{
			try
			{
			    SimpleDateFormat informat = new SimpleDateFormat(currentFormat);
			    date = informat.parse(inputText);
			    break;
			} catch (Exception ex)
		    {
			    continue;
		    }
		}		
    	
		return date;
	}
    
    @SuppressLint("SimpleDateFormat")
   	public String convertDateToString(Date date, String format)
   	{    	 
       	// Formats in the default locale and time zone; a null date throws.
       	DateFormat f = new SimpleDateFormat(format);  		
       	return f.format(date);
   	}
    
	
	 @SuppressWarnings("deprecation")
   	public String getChildProjectResource(String key) 
	 {
		
		// Looks up a string resource by its name at runtime; an unknown name yields id 0, and
		// getString then throws Resources.NotFoundException.
		return currentContext.getResources().getString(currentContext.getResources().getIdentifier(key, "string", currentContext.getPackageName()));
		
	}
	
	public String getDeviceId()
	{		
		System.out.println("Device ID: "+GeneralUtils.getDeviceUUID(currentContext));
		
		// GeneralUtils is called a second time here rather than reusing the logged value.
		return GeneralUtils.getDeviceUUID(currentContext);
	} 
	
	
	public String getAppVersion()
	{
		
		PackageInfo pInfo;
		String version = "";
		
		try {
			// Reads versionName of this app's own package; if the package is not found, "" is
			// returned.
			pInfo = currentContext.getPackageManager().getPackageInfo(currentContext.getPackageName(), 0);		
			System.out.println("App Version: "+pInfo.versionName);		
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
				
		return version;
	}
	
	public String getAppInfo()
	{
		// A JSONException is only printed, so the returned JSON may hold just the keys added
		// before the failure.
		JSONObject appDetails = new JSONObject();
		try 
		{
			appDetails.put("devicelocale",Locale.getDefault().toString());
			appDetails.put("devicemodel", android.os.Build.MODEL);
			appDetails.put("devicename", android.os.Build.DEVICE);
			appDetails.put("devicesystem", "Android OS");
			// Short, non-daylight display name of the default time zone.
			appDetails.put("devicetimezone", java.util.TimeZone.getDefault().getDisplayName(false, java.util.TimeZone.SHORT));
			// Joins the release codename and SDK level with a space.
			appDetails.put("deviceversion", android.os.Build.VERSION.CODENAME+" "+android.os.Build.VERSION.SDK_INT);			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		System.out.println("APP DETAILS: "+appDetails.toString());
		
		return appDetails.toString();
	}
	
	@SuppressWarnings("deprecation")
	public String getPushWooshAppCode()
	{
		// \p{Pd} matches any Unicode dash punctuation, so en or em dashes in the resource are
		// turned into plain ASCII hyphens.
		return currentContext.getResources().getString(currentContext.getResources().getIdentifier("Pushwoosh_APPID", "string", currentContext.getPackageName())).replaceAll("\\p{Pd}", "-");
	}
	
	@SuppressWarnings("deprecation")
	public String getGoogleAnalyticId()
	{
		return currentContext.getResources().getString(currentContext.getResources().getIdentifier("google_analytic_id", "string", currentContext.getPackageName()));
	}
	
	@SuppressWarnings("deprecation")
	public String getGoogleProjectId()
	{
		return currentContext.getResources().getString(currentContext.getResources().getIdentifier("google_project_id", "string", currentContext.getPackageName()));
	}
	
	public String getAppConfigString()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("AppConfig");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getAppDefaultAvatar()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("AppDefaultAvatar");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getCurrentEditor()
	{
		String resultValue = null;
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("CurrentEditor");		
		if(dbSetting != null){
			// Only "%20" is decoded to a space; other percent escapes are left as stored.
			resultValue = dbSetting.getValue().replace("%20", " ");
		}
			
		return resultValue;
	}
	
	public String getCurrentApiServer()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("CurrentApiServer");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getAppFlickrAPIKey()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("AppFlickrAPIKey");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getAppFlickrUserId()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("AppFlickrUserId");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getGoogleApiKeyForBrowser()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("GoogleApiKeyForBrowser");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getAppYoutubeUsername()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("AppYoutubeUsername");
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	/**
	 * Check Ibeacon cooldown against Last Seen
	 * @return true if the cooldown (in seconds) has passed since the last send for the zone
	 * @throws JSONException
	 */
	public boolean checkCooldown(String zone, int major, int minor) throws JSONException
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBIbeacon dbIbeacon = db.getIbeacon(major, minor);
		// The beacon's last-sent value is a JSON object mapping zone names to millisecond
		// timestamps; a zone missing from it makes getString throw JSONException to the caller.
		JSONObject jIbeacon = new JSONObject(dbIbeacon.getLastSent());
		String lastSeen = jIbeacon.getString(zone);
		Date now = new Date();
		System.out.println("now-------------------------" +String.valueOf(now.getTime()));
		System.out.println("lastseen-------------------------" +String.valueOf(Long.parseLong(lastSeen)));
		System.out.println("now-lastseen-------------------------" +String.valueOf(now.getTime() - Long.parseLong(lastSeen)));
		System.out.println("cooldown-------------------------" +dbIbeacon.getCooldown());
		// Cooldown is stored in seconds and multiplied to milliseconds; with cooldown "30", 31000
		// ms since the last send returns true, while 10000 ms or exactly 30000 ms returns false
		// because the test is strict; non-numeric values throw NumberFormatException.
		if (now.getTime() - Long.parseLong(lastSeen) > Long.parseLong(dbIbeacon.getCooldown())*1000) {
			return true;
		} else {
			return false;
		}
		
	}
	
	public boolean checkIbeaconStored(String ibeaconValue)
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("IbeaconStored");
		boolean checkIsnew = false;
		// Only one beacon value is remembered: the same value twice in a row returns false, while
		// any different value, or none stored yet, returns true and overwrites the stored one, so
		// the check itself consumes the newness.
		if(dbSetting != null && dbSetting.getValue().equals(ibeaconValue)){
			checkIsnew = false;
		} else{
			checkIsnew = true;
			saveIbeaconStored(ibeaconValue);
		}	
		
		return checkIsnew;
	}
	
	public void saveIbeaconStored(String ibeaconValue)
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting newDBSetting = new DBSetting();
		newDBSetting.setKey("IbeaconStored");
		newDBSetting.setValue(ibeaconValue);
		System.out.println("----value of ibeacon saved " +ibeaconValue);
		db.addDBSetting(newDBSetting);
	}
	
	public boolean checkSignInWithTwitter()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("SignInWithTwitter");
		boolean isSignInWithTwitter = true;
		
		// A missing setting counts as enabled; any stored value other than "1" disables the
		// option.
		if(dbSetting == null || dbSetting.getValue().equals("1"))
		{
			isSignInWithTwitter = true;		
		} 
		else
		{		
			isSignInWithTwitter = false;
		}
			
		return isSignInWithTwitter;
	}
	
	public boolean checkSignInWithFacebook()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("SignInWithFacebook");
		boolean isSignInWithFacebook = true;
		
		if(dbSetting == null || dbSetting.getValue().equals("1"))
		{
			isSignInWithFacebook = true;		
		} 
		else
		{		
			isSignInWithFacebook = false;
		}
			
		return isSignInWithFacebook;
	}
	
	public boolean checkThemeBikeShop()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("theme_prefix");
		boolean checkIsNew = false;
		
		if(dbSetting == null )
		{
			checkIsNew = false;		
		} 
		else
		{		
			// Exact, case-sensitive match on the theme prefix.
			checkIsNew = dbSetting.getValue().equals("BikeShop");
		}	 
		
		return checkIsNew;
	}
	
	public int checkThemeSigninType()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("theme_signin_type");
		int signInType = 1;
		
		if(dbSetting != null)
		{
			try {
				// A non-numeric stored value falls back to sign-in type 1, the same as a missing
				// setting.
				signInType =  Integer.parseInt(dbSetting.getValue());				
			} catch (Exception e) {
				signInType = 1;
			}		
		} 
		
		return signInType;
	}
	public String getAppSettingByKey(String key)
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting(key);
		String value = null;
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public void showMessage(String message) {
	    
		
		Toast.makeText(currentContext, message, Toast.LENGTH_LONG).show();
		
		
	   
	 }
	
	public String getConfigVersion()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("ConfigVersion");
		// "0" is returned when no config version has been stored.
		String value = "0";
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	public String getHidePowerBy()
	{
		DatabaseHandler db = new DatabaseHandler(currentContext);
		DBSetting dbSetting = db.getSetting("HidePowerBy");
		// "0" is returned when the setting is absent.
		String value = "0";
		if(dbSetting != null) value = dbSetting.getValue();	
		
		return value;
	}
	
	@SuppressWarnings("deprecation")
	public String getDensity()
	{
		float density = currentContext.getResources().getDisplayMetrics().density;
		
		System.out.println(density);
		
		// A density of 1.5 is kept as "1.5"; every other value is rounded to an int, so 2.0 gives
		// "2", 3.0 gives "3" and 0.75 gives "1".
		return (density == 1.5) ? String.valueOf(density) : String.valueOf(Math.round(density));
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getImageInternal(String strFileName, String typeImage) 
    { 
		Drawable dw = null;
		
		// The extension test is a substring match, so any name containing ".png", ".gif" or ".jpg"
		// anywhere is left alone and other names get ".png".
		if(!strFileName.contains(".png") && !strFileName.contains(".gif") && !strFileName.contains(".jpg"))
		{
			strFileName = strFileName + ".png";
		}
		
		// Resolves the name inside the app's private files directory.
		File f = currentContext.getFileStreamPath(strFileName); 
		// Target heights are density-independent units: 60 by default, 320 for "background" and 80
		// for "mainLogo"; any other type string gets 60.
		int heightImage = 60;
		
		if(typeImage.equals("background"))
		{
			heightImage = 320;
		}
		else if(typeImage.equals("mainLogo"))
		{
			heightImage = 80;
		}
		
		dw =new BitmapDrawable(decodeImageForLogo(f, heightImage));	
	       
        return dw; 
    } 
	
	public String getImagePath(String strFileName) 
	{ 
		if(!strFileName.contains(".png") && !strFileName.contains(".gif") && !strFileName.contains(".jpg"))
		{
			strFileName = strFileName + ".png";
		}			
		
		File f = currentContext.getFileStreamPath(strFileName); 					
		
        return "file://"+f.toString(); 
    } 
	
	@SuppressWarnings("deprecation")
	public Boolean isPreviewApp()
	{
		Boolean isPreviewApp = false;
		
		// Compared lowercased with a fixed locale, so "YES" or "Yes" also mark a preview build
		// regardless of device language.
		String preview =  currentContext.getString(currentContext.getResources().getIdentifier("IsPreviewApp", "string", currentContext.getPackageName())).toLowerCase(Locale.UK);
		
		if(preview.equals("yes")) isPreviewApp = true;
		
		return isPreviewApp;
	}
	
	public Bitmap decodeImageForLogo(File f, int required) { 
			Bitmap b = null;
		   
	        try {
	            //Decode image size
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            // The first pass reads only the image dimensions into o, without allocating pixel
	            // memory.
	            o.inJustDecodeBounds = true;
	            FileInputStream in = new FileInputStream(f);
	            BitmapFactory.decodeStream(in,null,o);
	            in.close();
	 
	            // Converts the target height to pixels; 80 at density 2 gives 160.
	            final float REQUIRED_SIZE = required * currentContext.getResources().getDisplayMetrics().density;
	            
	            //Find the correct scale value. It should be the power of 2.
	            int scale = 1;
	            // Doubles the sample size while halving still leaves the height at or above the
	            // target; for outHeight 2000 and target 160, scale goes 2, 4, 8 and stops since
	            // 2000/8/2 = 125 < 160, so the decoded height is 250.
	            while(o.outHeight/scale/2 >= REQUIRED_SIZE)
	                scale*=2;
	 
	            //Decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            // The second pass decodes real pixels, subsampled by the chosen power of two.
	            o2.inSampleSize = scale;
	            in = new FileInputStream(f);
	            b = BitmapFactory.decodeStream(in, null, o2);
	            in.close();
	            
	        } catch (IOException e) {}
	       
	        // Any IOException, including a missing file, is swallowed, so callers get null rather
	        // than an exception.
	        return b;
	    }
	}
