package com.solleren.app.data.api
