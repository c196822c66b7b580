// Stand-in for the Kakao SDK v1 (com.kakao.sdk:util) exception, which no Maven repository here serves.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public enum ErrorType {
        ILLEGAL_ARGUMENT, ILLEGAL_STATE, MISS_CONFIGURATION, CANCELED_OPERATION, AUTHORIZATION_FAILED,
        UNSPECIFIED_ERROR, JSON_PARSING_ERROR, URI_LENGTH_EXCEEDED, KAKAOTALK_NOT_INSTALLED
    }

    private final ErrorType errorType;

    public KakaoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
