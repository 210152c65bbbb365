/*
 * Checked exception for a permission failure, with or without a message.
 */
package com.pelratia.bisphoneplus.exceptions;

public class PermissionException extends Exception{
    public PermissionException(){
        super();
    }
    public PermissionException(String message){
        super(message);
    }
}
