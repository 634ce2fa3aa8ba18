/*
 * Named practice category whose subcategories are a list of any SDK entities.
 */
package com.taldavo.sdk.entity.practice;

import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>A category of practices, made of subcategories.</p>
 */
public interface Category extends SDKEntity {

    String getName();

    List<? extends SDKEntity> getSubCategories();
}
