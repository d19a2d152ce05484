/*
 * A bare checked exception with no message or fields; only its type carries meaning.
 */
package be.soldara.bipt.qos3.android_plugin.exceptions;

public class TooManyConcurrentTestsException extends Exception {}
