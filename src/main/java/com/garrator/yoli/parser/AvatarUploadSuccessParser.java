/*
 * Response shape that adds a single string data field to BaseParser's code and message.
 */
package com.garrator.yoli.parser;

public class AvatarUploadSuccessParser extends BaseParser {
    public String data;
}
