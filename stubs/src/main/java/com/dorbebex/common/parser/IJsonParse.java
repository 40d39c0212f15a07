/* Replacement for the platform's common library: marks a class that JsonParser maps to JSON. */
package com.dorbebex.common.parser;

public interface IJsonParse {
}
