// Stand-in for the LuckyWheel library's reach-target listener (com.bluehomestudio:luckywheel, not
// served); the code implements its callback under the short name "a".
package com.bluehomestudio.luckywheel;

public interface OnLuckyWheelReachTheTarget {
    void a(WheelItem item);
}
