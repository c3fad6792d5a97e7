// Stand-in for the Megvii liveness SDK (not rebuilt): the actions and time limit of a liveness
// check, carried to the liveness screen in an Intent.
package com.megvii.livenesslib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivenessParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Integer> actionSequence = new ArrayList<>();
    private int timeoutSeconds;

    public void setActionSequence(List<Integer> actionSequence) {
        this.actionSequence = actionSequence == null ? new ArrayList<>() : new ArrayList<>(actionSequence);
    }

    public List<Integer> getActionSequence() {
        return actionSequence;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
