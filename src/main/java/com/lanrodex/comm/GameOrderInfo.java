/*
 * Holds one purchase order that the JS layer sends as JSON; GameActivity.jsSdkPay builds it with
 * parse and passes it to gameSdkPay. parse fills every field leniently, so missing or malformed
 * keys become 0 or "". Most getters return the fields unchanged. The exceptions are
 * getProductType, which turns the int into text, getType, which always returns 0, and getOrderId,
 * which makes a new random id on each call.
 */
package com.lanrodex.comm;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOrderInfo {
	
	/**
	 * Product type codes and display names kept as text constants.
	 */
	public static final String TYPE_ZUANSHI = "1";
	public static final String TYPE_YUEKA = "2";
	public static final String NAME_ZUANSHI = "钻石";
	public static final String NAME_YUEKA = "月卡";
	
	private int productType;
	private int productPrice;
	private String productName;
	private String productId;
	private String productDesc;
    private String serverId;
    private String uid;
    private String jidiId;
    private int sanxingId;
    private String dianxinId;
    private String baiduId;
    private String pengyouwanId;
    private String yidongMMId;
    private String liantongId;
    private String xiaomiId;
    private String lianxiangId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int roleBalance;
    private int roleVip;
    private String guidName;
    
    
    public String getExtInfo(String uid) {
    	// Uses the uid parameter, not the field. For serverId s1, productType 2 and uid u9, the
    	// result is s1_2_u9.
    	String extInfo = serverId + "_" + productType + "_" + uid;
   		return extInfo;
   	}
    
    
    public String getRoleId() {
		return roleId;
	}
	
	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}
	
	public int getType() {
		return 0;
	}

    public int getPrice() {
		return productPrice;
	}

	public String getProductType() {
		// Turns the int into text; for example, 1 becomes "1".
		return productType + "";
	}

	public String getProductName() {
		return productName;
	}
	
	public String getProductDesc() {
		return productDesc;
	}
	
	public String getProductId() {
		return productId;
	}
	
    public int getRoleBalance() {
		return roleBalance;
	}

	public String getUid() {
		return uid;
	}

	public String getGuideName() {
		return guidName;
	}

	public String getServerId() {
		return serverId;
	}
    
	public int getVipLevel(){
		return roleVip;
	}
	
	public String getJidiId() {
		return jidiId;
	}

	public String getDianxinId() {
		return dianxinId;
	}

	public int getSanxingId() {
		return sanxingId;
	}

	public String getBaiduId() {
		return baiduId;
	}

	public String getPengyouwanId() {
		return pengyouwanId;
	}

	public String getYidongMMId() {
		return yidongMMId;
	}

	public String getLiantongId() {
		return liantongId;
	}

	public String getXiaomiId() {
		return xiaomiId;
	}

	public String getLianxiangId() {
		return lianxiangId;
	}
	
	public String getOrderId() {
		// Each call builds a new 32-character id from this 62-character alphabet. Nothing is
		// stored, so repeated calls give unrelated ids.
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 32; i++) {
			// nextInt(62) returns indexes 0 to 61, which covers the alphabet exactly.
			int num = random.nextInt(62);
			buf.append(chars.charAt(num));
		}
		return buf.toString();
	}



	public static GameOrderInfo parse(String jsonStr) {
		// The raw input is logged before parsing.
		Utils.log(jsonStr);
		GameOrderInfo result = new GameOrderInfo();
		
		try {
			// Only this constructor can throw here, because the helpers catch their own errors. On
			// invalid JSON every field keeps its default: null for strings and 0 for ints.
			JSONObject jInfo = new JSONObject(jsonStr);
			result.productType = getIntFromJson(jInfo, "productType");
			result.productPrice = getIntFromJson(jInfo, "productPrice");
			result.productName = getStringFromJson(jInfo, "productName");
			result.productId = getStringFromJson(jInfo, "productId");
			result.productDesc = getStringFromJson(jInfo, "productDesc");
			result.serverId = getStringFromJson(jInfo, "serverId");
	    	result.uid = getStringFromJson(jInfo, "uid");
	    	result.jidiId = getStringFromJson(jInfo, "jidiId");
	    	result.sanxingId = getIntFromJson(jInfo,"sanxingId" );
	    	result.dianxinId = getStringFromJson(jInfo,"dianxinId" );
	    	result.baiduId = getStringFromJson(jInfo,"baiduId" );
	    	result.pengyouwanId = getStringFromJson(jInfo,"pengyouwanId" );
	    	result.yidongMMId = getStringFromJson(jInfo,"yidongMMId" );
	    	result.liantongId = getStringFromJson(jInfo,"liantongId" );
	    	result.xiaomiId = getStringFromJson(jInfo,"xiaomiId" );
	    	result.lianxiangId = getStringFromJson(jInfo,"lianxiangId" );
	    	result.roleId = getStringFromJson(jInfo,"roleId" );
	    	result.roleName = getStringFromJson(jInfo,"roleName" );
	    	result.guidName = getStringFromJson(jInfo,"guidName" );
	    	result.roleLevel = getIntFromJson(jInfo,"roleLevel" );
	    	result.roleBalance = getIntFromJson(jInfo,"roleBalance" );
	    	// The JSON key is "vip", not roleVip.
	    	result.roleVip = getIntFromJson(jInfo,"vip" );
		} catch (JSONException e) {
			Utils.log("parse json error:  " + jsonStr);
		}
		return result;
	}
	
	private static int getIntFromJson(JSONObject json, String key) {
		// Takes numbers or numeric strings through toString, so 12 and "12" both give 12. Text
		// such as "1.5" or a missing key gives 0.
		if (json.has(key)) {
			try {
				return Integer.parseInt(json.get(key).toString());
			} catch (NumberFormatException ee) {
				Utils.log("parse json error" + ee.toString());
			} catch (JSONException ee) {
				Utils.log("parse json error" + ee.toString());
			}
		}
		return 0;
	}
	
	
	private static String getStringFromJson(JSONObject json, String key) {
		// Turns any value type into text, so 42 becomes "42". A missing key gives "".
		if (json.has(key)) {
			try {
				return json.get(key).toString();
			} catch (NumberFormatException ee) {
				Utils.log("parse json error" + ee.toString());
			} catch (JSONException ee) {
				Utils.log("parse json error" + ee.toString());
			}
		}
		return "";
	}
}
