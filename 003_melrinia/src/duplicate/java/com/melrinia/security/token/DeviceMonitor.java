package com.melrinia.security.token;

import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.Module;
import com.melrinia.timer.TimerEvent;
import com.melrinia.timer.TimerListener;
import com.melrinia.timer.TimerThread;

import java.util.Vector;

/**
 * Механизм проведения мониторинга подключения / отключения токенов.
 * <p>
 * Мониторинг основан на периодическом опросе списка подключённых токенов и
 * выдаче при изменениях событий внешнему слушателю.
 * <p>
 * Класс является Singleton.
 * 
 * @see DeviceStatusListener
 */
public class DeviceMonitor {
    /**
     * The instance is created eagerly; the package-private constructor still allows other
     * instances inside the package.
     */
    private static DeviceMonitor INSTANCE = new DeviceMonitor();

    private Device[] knownDevices;
    private DeviceStatusListener listener;
    private TimerThread pollThread;
    private String functionName;

    DeviceMonitor() {
    }

    /**
     * Возвращает единственный реально созданый объект для мониторинга подключения / отключения
     */
    public static DeviceMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Запускает периодический опрос подключённых токенов
     */
    public void start(long timeout) {
        if (listener == null)
            throw new IllegalStateException("listener not set");
        // The known list is cleared, so the first poll reports every connected device as newly
        // connected.
        knownDevices = new Device[0];
        // The immediate poll only happens when no thread is running yet; on a restart the first
        // check waits for the timer.
        if (pollThread == null)
            checkDevices();
        if (pollThread != null) {
            // The old timer is stopped and joined first, so two poll threads never run at once; an
            // interrupt during the join is ignored.
            pollThread.interrupt();
            try {
                pollThread.join();
            } catch (InterruptedException e) {
            }
        }
        pollThread = new TimerThread(new TimerListener() {
            public void onTimer(TimerEvent task) {
                checkDevices();
            }
        }, timeout, true);
    }

    /**
     * Устаналивает слушатель для событий отключения и подключения токенов (в
     * смысле, Observer pattern)
     */
    public void setListener(DeviceStatusListener listener) {
        this.listener = listener;
    }
    
    /**
     * Устанавливает слушатель, вызывающий функцию интерпретатора вида
     * "модуль.функция" с аргументами (токен, статус, argument)
     */
    public void setCallback(final String functionName, final Object argument) {
        this.functionName = functionName;
        listener = new DeviceStatusListener() {
            @Override
            public void deviceStatusChangedEvent(Device device, boolean status) {
                try {
                    Interpreter interpretator = Interpreter.getInstance();
                    // The name is read when an event fires, not when the callback is set, so a
                    // later setCallback changes the target.
                    String[] classNamespace = DeviceMonitor.this.functionName.split("\\.");
                    if (classNamespace.length != 2) throw new IllegalStateException("Incorrect name of the function, must to be \"modulename.function\"");
                    Module m = interpretator.getModule(classNamespace[0]);
                    String function = classNamespace[1];
                    Vector<Object> params = new Vector<Object>(3);
                    params.add(device);
                    params.add(status);
                    params.add(argument); 
                    Interpreter.getInstance().evalFunction(function, params, m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }};
    }
    
    /**
     * Возвращает прежне-установленый объект, ожидающий события
     */
    public DeviceStatusListener getListener() {
        return listener;
    }

    /**
     * Прекращает прежде запущенную задачу, сбрасывает слушатель и состояние
     * устройств
     */
    public void stop() {
        if (pollThread != null) {
            pollThread.interrupt();
            try {
                pollThread.join();
            } catch (InterruptedException e) {
            }
        }
        pollThread = null;
        // After stop, start throws until a listener is set again.
        listener = null;
        Device.reset();
    }

    /**
     * Сравнивает текущий список токенов с прежним и оповещает слушателя об
     * отключённых и подключённых токенах
     */
    private void checkDevices() {
        Device[] currentDevices = Device.listConnectedDevices();
        final int CURRENT_COUNT = currentDevices.length;
        final int KNOWN_COUNT = knownDevices.length;
        int i, j;
        loop1: for (i = 0; i < KNOWN_COUNT; i++) {
            for (j = 0; j < CURRENT_COUNT; j++) {
                // Devices are compared by reference, so this relies on Device.listConnectedDevices
                // returning the same object for a device that stays connected.
                if (knownDevices[i] == currentDevices[j])
                    continue loop1;
            }
            // Disconnections are reported before connections in each poll.
            listener.deviceStatusChangedEvent(knownDevices[i], false);
        }
        loop2: for (j = 0; j < CURRENT_COUNT; j++) {
            for (i = 0; i < KNOWN_COUNT; i++) {
                if (currentDevices[j] == knownDevices[i])
                    continue loop2;
            }
            listener.deviceStatusChangedEvent(currentDevices[j], true);
        }
        knownDevices = currentDevices;
    }
}
