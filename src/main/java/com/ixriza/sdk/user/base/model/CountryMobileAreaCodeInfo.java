/*
 * Carries one country of the mobile area code list as plain fields with accessors.
 */
package com.ixriza.sdk.user.base.model;

/**
 * One country of the area code list: region (e.g. "EG"), area code (e.g. "+20"), name, flag icon,
 * the regex its mobile numbers match, its rank among hot countries (0 = not hot) and, in updates,
 * the action ("3" = delete).
 */
public class CountryMobileAreaCodeInfo {
    private String areaCode;
    private String regionCode;
    private String countryName;
    private String icon;
    /**
     * CheckUtil.checkMobile matches this against the whole number with Regex.matches; a null or
     * empty regex skips that test.
     */
    private String regex;
    /**
     * An int, so a value that is never set reads as 0, which the class comment treats as not hot.
     */
    private int hotFlag;
    /**
     * Held as text: the delete action is the string "3", not the number 3.
     */
    private String action;

    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getRegionCode() { return regionCode; }
    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getRegex() { return regex; }
    public void setRegex(String regex) { this.regex = regex; }
    public int getHotFlag() { return hotFlag; }
    public void setHotFlag(int hotFlag) { this.hotFlag = hotFlag; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
