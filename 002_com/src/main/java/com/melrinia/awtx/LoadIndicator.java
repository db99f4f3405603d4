package com.melrinia.awtx;

import javax.swing.JProgressBar;

/** Индикатор загрузки: значение прогресс-бара ходит
 * от 0 до 100 и обратно.
 * Индикатор работает в отдельном потоке.
 */
public class LoadIndicator extends Indicator {

    private int pos = 0; // прогресс
    private boolean forward = true; // прогресс вперед или нет
    protected JProgressBar progress;

    public LoadIndicator(JProgressBar progress, int sleepTime) {
        super(sleepTime);
        this.progress = progress;
    }

    public void start() {
        pos = 0;
        super.start();
    }

    /**
     * Resets the bar right away, but an update still in flight may set it again afterwards.
     */
    public void stop() {
        super.stop();
        progress.setValue(pos = 0);
    }

    /**
     * Bounces between 0 and 100 one step per call: at 100 it goes back to 99, at 0 forward to 1.
     * Runs on the indicator thread, not the event thread.
     */
    protected void update() {
        if (pos == 100) {
            forward = false;
        }
        else if (pos == 0) {
            forward = true;
        }
        progress.setValue(forward ? ++pos : --pos);
    }

}
