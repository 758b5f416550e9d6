/*
 * Minimal sample of a class that receives SDK results through the IGameSDKCallBack interface.
 */
import com.daltalin.gamesdk.IGameSDKCallBack;

import java.util.HashMap;

public class GameSDKSample implements IGameSDKCallBack {
	public static void main(String[] args) {
	}

	public void callBack(int actionCode, int statusCode,
			HashMap<String, Object> paramsMap) {
	}

}
