/*
 * Stores each activity's camera direction under CAMERA_DIRECTION through AdActivity's getInt and
 * putInt, defaulting to 0.
 */
package com.syvenia.picturecamera;

import com.syvenia.mdlExtension.ExtensionApplication;

import app.ads.AdActivity;

public class AppMain extends ExtensionApplication {

	public static int getCameraDirection(AdActivity context){
		return context.getInt("CAMERA_DIRECTION",0);
	}
	public static void setCameraDirection(AdActivity context,int value){
		context.putInt("CAMERA_DIRECTION",value);
	}

}
