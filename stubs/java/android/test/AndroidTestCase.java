package android.test;

/**
 * Stand-in for Android's own android.test.AndroidTestCase, which the Robolectric host lacks.
 * adamosunFixIAP extends it and uses none of its members.
 */
public class AndroidTestCase {
}
