/*
 * Pairs the consumer's practices with the categories they fall under, both as lists, in one
 * parcelable entity.
 */
package com.taldavo.sdk.entity;

import com.taldavo.sdk.entity.practice.Category;
import com.taldavo.sdk.entity.practice.Practice;

import java.util.List;

/**
 * <p>The consumer's practices together with the categories they are filed under.</p>
 */
public interface PracticesCategories extends SDKEntity {

    List<Practice> getPractices();

    List<Category> getCategories();
}
