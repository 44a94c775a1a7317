package com.dortera.transo;

parcelable Response;
