package com.obrino.common.volleywrapper;

/**
 * The multipart form body a request entity may send (AbstractEntity.getFormEntity). No request
 * in the app sends one, so it carries no parts.
 */
public class MultipartEntity {
}
