package com.dortera.transo.model;

parcelable HZHData;
