package com.belrorio.login.utils;
