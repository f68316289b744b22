package com.calrenor.common;

/**
 * Status of the package on screen, set from the workflow status text (INPROGRESS is IN_PROGRESS).
 */
public enum PackageStatus {
    DRAFT, PENDING, SIGNED, COMPLETED, DECLINED, ARCHIVED, EDITED, REVIEWED, IN_PROGRESS
}
