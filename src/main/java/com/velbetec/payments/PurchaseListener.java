package com.velbetec.payments;

/**
 * Interface which listens to the results of a purchase operation
 */
public interface PurchaseListener
{
	enum PurchaseError
	{
		/**
		 * The error was caused by a user cancelation
		 */
	    USER_CANCELED,   
	    /**
	     * User already owns the product
	     */
	    ALREADY_PURCHASED, 
	    /**
	     * Billing is unavailable
	     */
	    BILLING_UNAVAILABLE,     
	    /**
	     * Item is unavailable
	     */
	    ITEM_UNAVAILABLE,    
	    /**
	     * Has no description.
	     */
	    DEVELOPER_ERROR,     
	    /**
	     * Some unknown general error occurred
	     */
	    GENERAL_ERROR,  
	    /**
	     * User doesn't own the product
	     */
	    ITEM_NOT_OWNED
	}
	/**
	 * Called when a purchase begins.
	 */
	void onPurchaseStarted();
	void onPurchaseError(PurchaseError error);
	void onError(Exception exception);
	/**
	 * Purchase succeeded
	 */
	void onSuccess();
	
	/**
	 * Purchase is finished, whatever its result
	 */
	void onFinished();
	/**
	 * Purchase cancelled by the user
	 */
	void onCancelled();
	
	/**
	 * Like onError, but also passes a text message for the user.
	 */
	void onErrorWithMessage(Exception exception, String message);
	
}
