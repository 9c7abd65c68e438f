/*
 * Holds the global test-mode switch that gates payment reports.
 */
package com.talnora.sdkdata.entrance;

/**
 * Test-mode state: true once the tester confirms the action key dialog.
 */
public class EfunSDKData {
    public static boolean isOpen = false;
}
