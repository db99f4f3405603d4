package com.melrinia.security.formatter.ui;

import com.melrinia.security.scmodel.DeviceChangeListener;
import com.melrinia.security.scmodel.DevicesManager;
import com.melrinia.security.scmodel.SmartCard;
import com.melrinia.security.scmodel.integra.Integra;
import com.melrinia.security.scmodel.integra.IntegraComplexRule;
import com.melrinia.security.scmodel.integra.IntegraFile;
import com.melrinia.security.scmodel.integra.IntegraFileAttribute;
import com.melrinia.security.sctools.utils.UIUtils;
import com.melrinia.security.sctools.utils.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.smartcardio.CardTerminal;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Диалоговое окно верификации простых правил
 * (в т.ч. в сложных правилах).
 */

public class VerifyRuleDialog extends JDialog implements DeviceChangeListener {
	private static final long serialVersionUID = 3229290402824324587L;
	/** Интегра*/
	private final Integra card;
	/** Панель для отображения отмеченного сложного правила. */
	private RulesListPanel simpleRulesPanel = new RulesListPanel();
	/** Панель с кнопками OK и Cancel. */
	private ButtonsOkCancelPanel buttonsPanel = new ButtonsOkCancelPanel();
	/** Флаг, что все правила верифицированы. */
	private boolean isAllVerifyed = false;
	
	/*
	 * Кнопку ОК сделать активной, если есть новые попытки
	 * на верифицирование.
	 */

	/**
	 * <b>Конструктор диалогового окна для верификации простых правил,
	 * в т.ч. в составе сложных.</b>
	 * @param card - Интегра.
	 * @param file - Файл на Интегре, у которого проверяется право.
	 * @param right - требуемое право доступа.
	 */
	public VerifyRuleDialog(Integra card, IntegraFile file, byte right) {
		// Modal: setVisible in showDialog blocks until the dialog is disposed.
		super(MainForm.getInstance(), true);		
		this.card = card;
		// Кнопка OK
		buttonsPanel.setOKAction(new AbstractAction() {
			private static final long serialVersionUID = 2997327295826431395L;

			@Override
			public void actionPerformed(ActionEvent ae) {
				simpleRulesPanel.verify();
				// The dialog stays open until every simple rule of the current set is proven.
				if (isAllVerifyed) {
					dispose();
				}
			}
		});
		// Кнопка Cancel
		buttonsPanel.setCancelAction(new AbstractAction() {
			private static final long serialVersionUID = -7028834681988900159L;

			@Override
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
		setLayout(UIUtils.createGridBagLayout(1, 3));
		// Only complex and simple rule types build the dialog; any other leaves it empty and
		// unregistered, and showDialog then returns false.
		switch (IntegraFileAttribute.RuleType.byValue(right)) {
		case COMPLEX_RULE:
			setTitle("Сложное правило 0x"+Utils.byteToString(right));
			IntegraComplexRule cRule = file.getComplexRule(right);
			// Building the combo selects item 0, whose listener fills simpleRulesPanel before it
			// is added below.
			add(new RulesComboPanel(parseComplexRule(cRule)), UIUtils.createGridBagConstraints(0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2)));
			break;
		case SIMPLE_RULE:
			setTitle("Простое правило 0x"+Utils.byteToString(right));
			simpleRulesPanel.update(new SimpleRulesSet(new byte[]{right}));
			break;
		default:
			return;
		}
		add(simpleRulesPanel, UIUtils.createGridBagConstraints(0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2)));
		add(buttonsPanel, UIUtils.createGridBagConstraints(0, 2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5)));
		// OK is off as soon as any rule in the set is blocked.
		buttonsPanel.setOkEnabled(simpleRulesPanel.isVerifyPossible());
		setResizable(false);
		// Callers must call unregister() afterwards, since disposing does not remove the listener.
		DevicesManager.getInstance().registerListener(this);
		pack();
	}
	
	/** Отображение диалогового окна.
	 * @return <b>true</b> - если все правила успешно верифицированы.
	 */
	public boolean showDialog() {
		// If every rule was already proven when built, the dialog is never shown.
		if (!isAllVerifyed) {
			setVisible(true);
		}
		return isAllVerifyed;
	}
	
	/** Отсоединиться от менеджера устройств. */
	public void unregister() {
		DevicesManager.getInstance().removeListener(this);
	}
	
	/** Разбор сложного правила на простые.
	 * @param cRule сложное правило.
	 * @return вектор простых правил, входящих в сложное правило.
	 */
	private Vector<SimpleRulesSet> parseComplexRule(IntegraComplexRule cRule) {
		Vector<SimpleRulesSet> result = new Vector<SimpleRulesSet>();
		byte[] rules = cRule.getRulesBytes();
		for (int off=0; off<rules.length;) {
			// Masked so lengths 128 to 255 stay positive.
			int length = rules[off++] & 0xff;
			// off is advanced to the next length byte inside the call.
			byte[] simpleRules = Arrays.copyOfRange(rules, off, off+=length);
			result.add(new SimpleRulesSet(simpleRules));
		}
		return result;
	}

	/** Внутренний класс для хранения простых правил. */
	private class SimpleRulesSet {
		// Множество простых правил.
		private byte[] simpleRules = null;
		/**
		 * Joined once at build time for display in the combo, e.g. "A & B".
		 */
		private String simpleRulesString = new String();
		/** Конструктор набора простых правил.
		 * @param simpleRules правило/множество простых правил.
		 */
		public SimpleRulesSet(byte[] simpleRules) {
			this.simpleRules = simpleRules;
			for (int i=0; i<simpleRules.length; i++) {
				if (i != 0) {
					simpleRulesString += " & ";
				}
				simpleRulesString += Utils.byteToString(simpleRules[i]);
			}
		}
		/** @return simpleRules множество простых правил.*/
		public byte[] getSimpleRules() {
			return simpleRules;
		}
		/** @return размер множества правил.*/
		public int getRulesQuantity() {
			return simpleRules.length;
		}
		@Override
		public String toString() {
			return simpleRulesString;
		}
	}
	
	/** Внутренний класс для отображения списка правил. */
	private class RulesListPanel extends JPanel {
		private static final long serialVersionUID = -9031516298660409849L;
		// Вектор всех правил соответствующих набору (1 или несколько).
		private Vector<SimpleRuleVerifyPanel> simpleRulesVector = new Vector<SimpleRuleVerifyPanel>();
		
		/** Конструктор панели для сложного правила. */
		public RulesListPanel() {
			setBorder(BorderFactory.createTitledBorder("Доказать правила"));
			GridBagLayout layout = UIUtils.createGridBagLayout(1, 10);
			UIUtils.setColumnWeight(layout, 0, 1.0);
			setLayout(layout);
		}
		
		/** Обновление информации о верификации правил.
		 * @param rulesSet множество простых правил.
		 */
		public void update(SimpleRulesSet rulesSet) {
			// Очистка
			removeAll();
			simpleRulesVector.removeAllElements();			
			byte[] simpleRules = rulesSet.getSimpleRules();
			
			// Recomputed from the card state of each new rule panel.
			isAllVerifyed = true;
			for (int i=0; i<rulesSet.getRulesQuantity(); i++) {
				SimpleRuleVerifyPanel sRule = new SimpleRuleVerifyPanel(card, simpleRules[i]);
				simpleRulesVector.add(sRule);
				if (!sRule.isVeryfied()) {
					isAllVerifyed = false;
				}
				add(sRule, UIUtils.createGridBagConstraints(0, i, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0)));
			}
			
			// Resizes the whole dialog, since the number of rows changes with the set.
			pack();
		}
		
		/** Проверка верифицированности всех простых правил. */
		public void verify() {
			// Every rule in the set is tried with its own entered password in one press.
			isAllVerifyed = true;
			for (SimpleRuleVerifyPanel sRule : simpleRulesVector) {
				sRule.verify();
				if (!sRule.isVeryfied()) {
					isAllVerifyed = false;
				}
			}
			buttonsPanel.setOkEnabled(simpleRulesPanel.isVerifyPossible());
		}
		
		/** Возможно ли дальнейшее верифицирование.
		 * <p>Если невозможно хотя бы для одного простого правила, то
		 * будет возвращение <b>false</b>.
		 */
		public boolean isVerifyPossible() {
			for (SimpleRuleVerifyPanel sRule : simpleRulesVector) {
				if (!sRule.isVerifyPossible()) {
					return false;
				}
			}
			return true;
		}
	}
	
	/** Внутренний класс для отображения списка правил. */
	private class RulesComboPanel extends JPanel implements ActionListener{
		private static final long serialVersionUID = 6832533157747529079L;
		// Список правил
		private JComboBox rulesBox;
		
		/** Конструктор панели для сложного правила. */
		public RulesComboPanel(Vector<SimpleRulesSet> rulesSet) {
			// An empty vector leaves no item, and setSelectedIndex(0) below then throws.
			rulesBox = new JComboBox(rulesSet);
			rulesBox.addActionListener(this);
			setBorder(BorderFactory.createTitledBorder("Выбор правил"));
			GridBagLayout layout = UIUtils.createGridBagLayout(1, 1);
			UIUtils.setColumnWeight(layout, 0, 1.0);
			setLayout(layout);
			add(rulesBox, UIUtils.createGridBagConstraints(0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5)));
			
			rulesBox.setSelectedIndex(0);
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			simpleRulesPanel.update((SimpleRulesSet)rulesBox.getSelectedItem());
			buttonsPanel.setOkEnabled(simpleRulesPanel.isVerifyPossible());
		}
	}
	
	// DeviceChangeListener
	@Override
	public void insertTerminalEvent(CardTerminal terminal) {
	}
	@Override
	public void removeTerminalEvent(CardTerminal terminal) {
	}
	@Override
	public void insertSmartCardEvent(SmartCard card) {
	}
	@Override
	public void removeSmartCardEvent(SmartCard card) {
		// Closes only when the removed card is the one being verified.
		if (card.getUniqueID().equals(this.card.getUniqueID())) {
			dispose();
			JOptionPane.showMessageDialog(this, "Текущий токен извлечен!", "Внимание", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	// DeviceChangeListener
}
