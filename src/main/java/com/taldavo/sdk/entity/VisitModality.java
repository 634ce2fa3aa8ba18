/*
 * Visit modality entity whose type string names how the visit runs.
 */
package com.taldavo.sdk.entity;

/**
 * <p>How a visit is held: VIDEO, CHAT or PHONE.</p>
 */
public interface VisitModality extends SDKEntity {

    String getModalityType();
}
