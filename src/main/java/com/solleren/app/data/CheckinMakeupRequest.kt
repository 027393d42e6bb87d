package com.solleren.app.data

/**
 * 补签请求：请求体为空对象
 */
class CheckinMakeupRequest
