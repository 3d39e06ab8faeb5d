/*
 * Public-field holder. Because file is a LinkedHashMap, iterating it returns the files in
 * insertion order.
 */
package com.rennotec.hardsport.entity;

import java.util.LinkedHashMap;

/**
 * The language text files of one language: file name -> text, in sending order.
 */
public class LanguageEntity {
    public String language;
    public LinkedHashMap<String, String> file;
}
