// Stand-in for com.umeng.socialize.exception.SocializeException (Umeng social SDK, not obtainable
// here): the error type of UMAuthListener.onError. The stand-in's sign-in never fails.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
