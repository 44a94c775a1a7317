package com.dortera.transo;

parcelable Request;
