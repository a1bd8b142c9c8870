/*
 * Holds one store's name, address, contact details and coordinates, with plain getters and setters
 * and no validation.
 */
package com.cylenor.data;

public class StoreData {
  /**
   * ID is a String. Phone numbers and mail are also kept as unchecked Strings.
   */
  String ID ;
  String StoreName ;
  String DetailAddress ;
  String Principal;
  String PrincipalMobile;
  String FixTel;
  String Mail;
  /**
   * Longitude and Latitude are float, with about seven significant digits. Near 116 degrees,
   * adjacent float values are about 0.0000076 apart, so finer digits are rounded. Both read as 0.0
   * when unset.
   */
  float Longitude;
  float Latitude;
public String getID() {
	return ID;
}
public void setID(String iD) {
	ID = iD;
}
public String getStoreName() {
	return StoreName;
}
public void setStoreName(String storeName) {
	StoreName = storeName;
}
public String getDetailAddress() {
	return DetailAddress;
}
public void setDetailAddress(String detailAddress) {
	DetailAddress = detailAddress;
}
public String getPrincipal() {
	return Principal;
}
public void setPrincipal(String principal) {
	Principal = principal;
}
public String getPrincipalMobile() {
	return PrincipalMobile;
}
public void setPrincipalMobile(String principalMobile) {
	PrincipalMobile = principalMobile;
}
public String getFixTel() {
	return FixTel;
}
public void setFixTel(String fixTel) {
	FixTel = fixTel;
}
public String getMail() {
	return Mail;
}
public void setMail(String mail) {
	Mail = mail;
}
public float getLongitude() {
	return Longitude;
}
public void setLongitude(float longitude) {
	Longitude = longitude;
}
public float getLatitude() {
	return Latitude;
}
public void setLatitude(float latitude) {
	Latitude = latitude;
}
  
}
