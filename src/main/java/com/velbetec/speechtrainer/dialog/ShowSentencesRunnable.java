/*
 * Runnable that hands the manager's user sentences to the host as options, reaching the manager
 * through its owning thread.
 */
package com.velbetec.speechtrainer.dialog;

class ShowSentencesRunnable implements Runnable {
    final ShowSentencesThread owner;

    ShowSentencesRunnable(ShowSentencesThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DialogStepManager o = owner.manager;
        o.host.showUserOptions(o.sentences, o);
    }
}
