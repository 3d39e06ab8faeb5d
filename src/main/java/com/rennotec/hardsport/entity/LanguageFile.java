/*
 * Wraps the per-language entries. The getter returns the list itself, so a change to it also
 * changes this object.
 */
package com.rennotec.hardsport.entity;

import java.util.List;

/**
 * The language text files a device type takes, per language.
 */
public class LanguageFile {
    public List<LanguageEntity> langlist;

    public List<LanguageEntity> getLanglist() {
        return langlist;
    }
}
