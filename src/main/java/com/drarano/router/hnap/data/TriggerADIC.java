/*
 * Carries one TriggerADIC flag for sending; it declares no reader constructor.
 */
package com.drarano.router.hnap.data;

@SuppressWarnings("unused")
public class TriggerADIC extends HNAPObject {
    public boolean TriggerADIC ;
}
