package com.dorlalor.business.request;

import java.util.ArrayList;

/**
 * A store's block in the cart screen: the cart lines shown under one store title.
 */
public class CartStoreItem {

	private ArrayList<CartWareItem> cartwarelist;

	public ArrayList<CartWareItem> getCartwarelist() {
		return cartwarelist;
	}

	public void setCartwarelist(ArrayList<CartWareItem> cartwarelist) {
		this.cartwarelist = cartwarelist;
	}
}
