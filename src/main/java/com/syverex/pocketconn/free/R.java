package com.syverex.pocketconn.free;

public final class R {
}
