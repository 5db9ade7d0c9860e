package com.dorbeza.djstudio.model;

/**
 * One skin of assets/skins/skins.json. sku is the store key, empty for a free skin.
 */
public class SkinItem {
	public String sku;
	public String title;
	public String description;
	public String price;
	public String icon;
	public String image;
	public boolean free;
	public boolean purchased;
}
