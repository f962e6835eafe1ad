/*
 * Runs the ticket-sale flow of a point-of-sale screen inside one activity: event list, then
 * sectors, then ticket types, then optional seat-map and CPF dialogs, then a confirm screen with
 * payment choice, then finalizeSale. Each screen is inflated into mainLayout by updateView and
 * pushed on actualViewStack, and onBackPressed pops back through it. The screens share
 * selectedEvent, selectedSector, order, cpfs, currentClient and totalSaleValue, so later steps
 * depend on earlier ones having set them. Network work runs in ActionProgressDialogTask wrappers,
 * mostly on the thread pool. The navigation drawer starts password-guarded cashier actions,
 * reprint and reports.
 */
package gestor.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import entretickets.pos.R;

import gestor.assynctask.AssyncCashierValueList;
import gestor.assynctask.AssyncEventList;
import gestor.assynctask.AssyncFinalizeSale;
import gestor.assynctask.AssyncFreeSeat;
import gestor.assynctask.AssyncLoginUpdate;
import gestor.assynctask.AssyncProducerPass;
import gestor.assynctask.AssyncReportPaymentByEvent;
import gestor.assynctask.AssyncReportTicketByEvent;
import gestor.assynctask.AssyncReprintSale;
import gestor.assynctask.AssyncSectorList;
import gestor.assynctask.AssyncTicketList;
import gestor.background.ActionProgressDialogTask;
import gestor.dialogs.CpfDialog;
import gestor.dialogs.CpfRegisterDialog;
import gestor.dialogs.InstallmentDialog;
import gestor.dialogs.MapDialog;
import gestor.dialogs.PassDialog;
import gestor.dialogs.SaleConfirmDialog;
import gestor.listadapter.SaleResumeListAdapter;
import gestor.listadapter.TicketListAdapter;
import gestor.model.AssyncCallBack;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.Sector;
import gestor.model.TicketType;
import gestor.utils.Calculator;
import gestor.utils.Constants;
import gestor.utils.currency.CurrencyUtil;

import java.util.ArrayList;
import java.util.Stack;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Container that holds exactly one screen at a time, because updateView clears it before
     * adding the new one.
     */
    private RelativeLayout mainLayout = null;
    /**
     * The only dialog the activity tracks; setCurrentDialog dismisses a showing one before
     * replacing it.
     */
    private Dialog currentDialog = null;
    /**
     * Every screen inflated since the last newOrder, oldest first; the top element is what
     * mainLayout shows.
     */
    private Stack<View> actualViewStack = new Stack<>();
    /**
     * Set by a tap in the event list; only loadSectorLayoutView checks it for null, and the later
     * steps dereference it directly.
     */
    private Event selectedEvent = null;
    /**
     * Filled by the event list callback and handed to the producer-pass task from the drawer.
     */
    private ArrayList<Event> currentEventList = new ArrayList<>();
    private Sector selectedSector = null;
    /**
     * Starts as an empty Client and is replaced through setCurrentClient; newOrder keeps it.
     */
    private Client currentClient = new Client();
    /**
     * Ticket types the adapter reports as non-empty, captured when the confirm screen opens and
     * later sent by finalizeSale.
     */
    private ArrayList<TicketType> order = new ArrayList<>();
    /**
     * Recomputed from zero on each confirm screen; the installment dialog receives it.
     */
    private double totalSaleValue;
    /**
     * Per-order CPF list; checkCPFNeed empties it for events not limited by CPF, otherwise setCpfs
     * supplies it.
     */
    private ArrayList<String> cpfs = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The client style is applied before setContentView because views already inflated would
        // not pick up a later theme change.
        super.onCreate(savedInstanceState);
        getTheme().applyStyle(Constants.client.getStyle(), true);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.action_bar_image_logo);
        logo.setImageResource(Constants.client.getIcone());
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.widget_appbar);
        appBarLayout.setBackground(Constants.client.getActionBarColor(this));
        TextView title = (TextView) appBarLayout.findViewById(R.id.action_bar_title);
        title.setText(Constants.client.getName());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Keeps the toolbar's drawer icon in step with the drawer's open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ImageView image = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.nav_view_image_logo);

        image.setImageResource(Constants.client.getIcone());
        LinearLayout bg = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.nav_view_background);
        bg.setBackground(Constants.client.getActionBarColor(this));
        // A null tint list shows the menu icons in their own colors instead of a uniform tint.
        navigationView.setItemIconTintList(null);

        title = (TextView) navigationView.getHeaderView(0).findViewById(R.id.action_bar_title);
        title.setText(Constants.client.getName());
        title = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtLoggedUser);
        title.setText(Constants.loggedPos.getNome());

        ((TextView) findViewById(R.id.versionText)).setText("Versão " + Constants.VERSION);
        // mainLayout must be assigned before loadEventListView, since updateView uses it
        // immediately.
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        loadEventListView();
    }


    /**
     * Inflates with a null parent, so the root's layout_ attributes are not applied; the view is
     * added and pushed so that back navigation can restore it later.
     */
    private View updateView(int layout) {

        mainLayout.removeAllViews();
        View view = getLayoutInflater().inflate(layout, null);
        mainLayout.addView(view);
        actualViewStack.add(view);
        return view;
    }

    /**
     * Fills the event header shared by the sector, ticket and confirm layouts; it needs a non-null
     * selectedEvent and a current screen that holds those ids, or it throws NullPointerException.
     */
    private void updateCurrentEvent() {
        View currentEventView = findViewById(R.id.currentEvent);
        ((TextView) currentEventView.findViewById(R.id.eventName)).setText(selectedEvent.getNome());
        ((TextView) currentEventView.findViewById(R.id.eventDate)).setText(selectedEvent.getData() + " - " + selectedEvent.getHorário());
        ((TextView) currentEventView.findViewById(R.id.eventLocation)).setText(selectedEvent.getLocal() + ", " + selectedEvent.getCidade() + " - " + selectedEvent.getEstado());
        ((TextView) findViewById(R.id.pdvText)).setText(Constants.loggedPos.getNome());
        ((TextView) findViewById(R.id.clientText)).setText(currentClient.getNome());
    }



    /**
     * Pushes the event list screen and starts the login update and the event list load in
     * parallel. The same task objects are wrapped again on every swipe refresh.
     */
    public void loadEventListView() {
        updateView(R.layout.main_activity);
        final ListView events = (ListView) findViewById(R.id.events);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.listLayout);
        final AssyncLoginUpdate update = new AssyncLoginUpdate(this);
        new ActionProgressDialogTask(null, update).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The list task fills R.id.events itself; the callback only keeps the data, and a failure
        // leaves the previous list in place.
        final AssyncEventList eventList = new AssyncEventList(this, R.id.events, refreshLayout, new AssyncCallBack<ArrayList<Event>>() {
            @Override
            public void onSuccess(ArrayList<Event> data) {
                currentEventList = data;
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        new ActionProgressDialogTask(null, eventList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped event before eventSelectAction decides whether a CPF dialog or
                // the sector screen comes next.
                selectedEvent = (Event) events.getItemAtPosition(i);
                eventSelectAction();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ActionProgressDialogTask(null, eventList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new ActionProgressDialogTask(null, update).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * A null e-ticket flag only shows a toast. An "S" in either the e-ticket or the registration
     * flag opens CpfDialog first; otherwise the sector screen opens directly.
     */
    public void eventSelectAction() {
        if (Constants.loggedPos.getEticket() == null) {
            Toast.makeText(this, "Informação inválida sobre E-ticket", Toast.LENGTH_LONG).show();
        } else if (Constants.loggedPos.getEticket().equals("S") ||
                Constants.loggedPos.getExige_cadastro().equals("S")) {
            currentDialog = new CpfDialog(this, R.style.CustomDialog);
            currentDialog.show();
        } else {
            loadSectorLayoutView();
        }
    }

    /**
     * Can be reached while the CPF dialog is still up, which is why a showing currentDialog is
     * dismissed before the screen changes.
     */
    public void loadSectorLayoutView() {
        if (selectedEvent != null) {
            if (currentDialog != null && currentDialog.isShowing())
                currentDialog.dismiss();
            updateView(R.layout.sector_activity);
            updateCurrentEvent();

            // The click listener is attached before the sector task fills the list; a tap stores
            // the sector and opens the ticket screen.
            final ListView sectors = (ListView) findViewById(R.id.sectors);
            sectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedSector = (Sector) sectors.getItemAtPosition(i);
                    loadTicketActivityView();
                }
            });
            final AssyncSectorList sectorList = new AssyncSectorList(this, R.id.sectors, selectedEvent);
            new ActionProgressDialogTask(null, sectorList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(this, "Erro ao selecionar evento", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * No null checks here: selectedEvent and selectedSector must already be set by the earlier
     * screens.
     */
    public void loadTicketActivityView() {
        updateView(R.layout.ticket_activity);
        updateCurrentEvent();
        final AssyncTicketList ticketList = new AssyncTicketList(this, R.id.tickets, selectedEvent.getEveId(), selectedSector);
        new ActionProgressDialogTask(null, ticketList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs only when Constants.SELECTED_SEATS holds at least one seat. Plain execute() puts the
     * release on AsyncTask's serial executor, not on the thread pool used elsewhere.
     */
    public void freeSeats() {
        if (Constants.SELECTED_SEATS != null && Constants.SELECTED_SEATS.length >= 1) {
            System.out.println("Liberou os assentos");
            AssyncFreeSeat free = new AssyncFreeSeat(this, selectedEvent.getEveId(), Constants.SELECTED_SEATS);
            new ActionProgressDialogTask(null, free).execute();
        }
    }

    /**
     * Tied to a button in the ticket layout. For example, chosen types with map ids 0 and 7 open
     * MapDialog, because a single non-zero id is enough; with all ids 0 the flow goes to
     * checkCPFNeed.
     */
    public void ticketNextButtonAction(View view) {
        TicketListAdapter adapter = (TicketListAdapter) ((ListView) findViewById(R.id.tickets)).getAdapter();
        if (adapter == null || adapter.getNotEmptyItems().size() == 0) {
            Toast.makeText(this, "Selecione pelo menos um ingresso.", Toast.LENGTH_SHORT).show();
        } else {
            boolean needMap = false;
            for (TicketType ticketType : adapter.getNotEmptyItems()) {
                if ((ticketType.getMapa_id() != 0)) {
                    needMap = true;
                    break;
                }
            }
            if (needMap) {
                currentDialog = new MapDialog(this, R.style.CustomDialog, adapter.getNotEmptyItems(), selectedEvent.getEveId());
                currentDialog.show();
            } else {
                checkCPFNeed();
            }
        }
    }

    /**
     * Reads the adapter from R.id.tickets, so it must run while the ticket screen is still
     * current.
     */
    public void checkCPFNeed() {
        TicketListAdapter adapter = (TicketListAdapter) ((ListView) findViewById(R.id.tickets)).getAdapter();
        if (selectedEvent.limitedByCpf()) {
            setCurrentDialog(new CpfRegisterDialog(this, R.style.CustomDialog, selectedEvent, adapter.getNotEmptyItems()));
        } else {
            // An order that asks no CPF per ticket carries none from an earlier order.
            cpfs = new ArrayList<>();
            loadConfirmLayoutView();
        }
    }

    /**
     * The adapter is read before updateView because inflating the confirm layout removes the
     * ticket list it comes from.
     */
    public void loadConfirmLayoutView() {
        TicketListAdapter adapter = (TicketListAdapter) ((ListView) findViewById(R.id.tickets)).getAdapter();
        updateView(R.layout.confirm_layout);
        updateCurrentEvent();
        ToggleButton credit = (ToggleButton) findViewById(R.id.CreTBt);
        ToggleButton debit = (ToggleButton) findViewById(R.id.DebTbt);
        ToggleButton cash = (ToggleButton) findViewById(R.id.DinTBt);
        // Without debit the remaining card button is relabelled, and confirmSaleAction maps any
        // label other than Dinheiro or Débito to CAR.
        if (!Constants.client.allowDebit()) {
            debit.setVisibility(View.GONE);
            credit.setText("Cartão");
            credit.setTextOn("Cartão");
            credit.setTextOff("Cartão");
        }
        order = adapter.getNotEmptyItems();
        ArrayList<String> forma = new ArrayList<>();
        totalSaleValue = 0;
        // Each type adds its value plus print fee, multiplied by its quantity, to the running
        // total through Calculator.
        for (TicketType ticket : order) {
            double ticketValue = Calculator.doPlus(2, ticket.getValor(), ticket.getTaxa_adm_impressao());
            ticketValue = Calculator.doMultiply(2, Double.valueOf(ticket.getQuantidade()), ticketValue);
            totalSaleValue = Calculator.doPlus(2, totalSaleValue, ticketValue);
            // A lot with an empty payment form takes the POS default; this writes into the
            // TicketType held in order.
            if (ticket.getLot_forma_pagto().equals("")) {
                ticket.setLot_forma_pagto(Constants.loggedPos.getForma_pagto());
            }
            forma.add(ticket.getLot_forma_pagto());
        }
        // Example: forms ["DIN","CAR"] show the toast, and onBackPressed pops the confirm screen
        // just pushed and releases seats. The return skips the listener and adapter setup for a
        // screen that is already gone.
        if (forma.contains("DIN") && forma.contains("CAR")) {
            Toast.makeText(this, "Lotes possuem forma de pagamento diferentes", Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        } else {
            // Forms ["DIN","DIN"] disable both card buttons and ["CAR"] disables cash; any other
            // form leaves all three enabled.
            if (forma.contains("DIN")) {
                credit.setEnabled(false);
                debit.setEnabled(false);
            } else if (forma.contains("CAR")) {
                cash.setEnabled(false);
            }
        }
        // Checks only the child whose id matches and unchecks the rest, giving ToggleButtons
        // single-choice behaviour; every child of the group must be a ToggleButton or the cast
        // fails.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    ToggleButton view = (ToggleButton) group.getChildAt(i);
                    view.setChecked(view.getId() == checkedId);
                }
            }
        };
        RadioGroup group = (RadioGroup) findViewById(R.id.toggleGroup);
        group.setOnCheckedChangeListener(radioListener);
        SaleResumeListAdapter resumeAdapter = new SaleResumeListAdapter(order, this, R.id.saleResume);
        ListView resume = (ListView) findViewById(R.id.saleResume);
        resume.setAdapter(resumeAdapter);
        ((TextView) findViewById(R.id.txtTotal)).setText("TOTAL: " + CurrencyUtil.toCurrency(totalSaleValue, false));
    }

    /**
     * Maps the checked button's text to a payment code; if several were checked, the last one in
     * group order wins.
     */
    public void confirmSaleAction(View view) {
        RadioGroup rbGroup = (RadioGroup) findViewById(R.id.toggleGroup);
        String selected = "";
        for (int i = 0; i < rbGroup.getChildCount(); i++) {
            ToggleButton btn = (ToggleButton) rbGroup.getChildAt(i);
            if (btn.isChecked()) {
                if (btn.getText().equals("Dinheiro")) {
                    selected = "DIN";
                } else if (btn.getText().equals("Débito")) {
                    selected = "DEB";
                } else {
                    selected = "CAR";
                }
            }
        }
        if (selected.equals("")) {
            Toast.makeText(this, "Seleciona uma forma de pagamento", Toast.LENGTH_LONG).show();
        } else {
            int numberOfInstallments = selectedEvent.getNumberOfInstallments();
            // Installments are offered only for card with more than one allowed; every other case
            // confirms with a single installment.
            if (numberOfInstallments > 1 && selected.equals("CAR")) {
                setCurrentDialog(new InstallmentDialog(this, R.style.CustomDialog, selected, numberOfInstallments, totalSaleValue, selectedEvent.getEmite_nota()));
            } else {
                setCurrentDialog(new SaleConfirmDialog(this, R.style.CustomDialog, selected, 1, selectedEvent.getEmite_nota()));
            }
        }
    }

    /**
     * Sends everything the earlier steps gathered: event, order, client, CPFs, plus the payment
     * details passed in.
     */
    public void finalizeSale(String formaPagto, int qtdParcelas, String notaFiscal) {
        AssyncFinalizeSale sale = new AssyncFinalizeSale(this, selectedEvent, order, formaPagto, qtdParcelas, currentClient, cpfs, notaFiscal);
        new ActionProgressDialogTask(null, sale).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and in that case the screen stack is left untouched.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (actualViewStack.size() > 1) {
            mainLayout.removeAllViews();
            actualViewStack.pop();
            // Restores the previous view instance as it was left, with its list contents and
            // listeners, without reloading it.
            mainLayout.addView(actualViewStack.lastElement());
        }
        // Runs on every back press, including one that only closed the drawer.
        freeSeats();
    }

    public Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * The dialog must be non-null because it is shown immediately after being stored.
     */
    public void setCurrentDialog(Dialog dialog) {
        if (getCurrentDialog() != null && getCurrentDialog().isShowing()) {
            getCurrentDialog().dismiss();
        }
        currentDialog = dialog;
        currentDialog.show();
    }

    public Client getCurrentClient() {
        return currentClient;
    }

    public View getMainLayout() {
        return mainLayout;
    }

    public void setCurrentClient(Client currentClient) {
        this.currentClient = currentClient;
    }

    public void setCpfs(ArrayList<String> cpfs) {
        this.cpfs = cpfs;
    }

    public ArrayList<TicketType> getOrder() {
        return order;
    }

    /**
     * Requires a current dialog. The stack is emptied so the new event list becomes its only
     * entry. The client is kept for the next sale.
     */
    public void newOrder() {
        currentDialog.dismiss();
        actualViewStack.removeAllElements();
        selectedEvent = null;
        selectedSector = null;
        // cpfs and totalSaleValue are not reset here; checkCPFNeed and loadConfirmLayoutView
        // replace them on the next order.
        order = new ArrayList<>();
        loadEventListView();
    }

    /**
     * Checking the group fires radioListener, which unchecks the siblings. RadioGroup.check does
     * nothing when the id is already checked, so the explicit setChecked(true) turns a re-tapped
     * button back on after its own toggle switched it off.
     */
    public void onToggle(View v) {
        ((RadioGroup) v.getParent()).check(v.getId());
        ((ToggleButton) v).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Cashier closing and reprint compare against the POS closing password; money extraction
        // passes null and hands the String from onSuccess, with currentEventList, to
        // AssyncProducerPass. Reports start without a password.
        switch (id) {
            case R.id.closeCashier:
                PassDialog passDialog = new PassDialog(this, Constants.loggedPos.getSenha_fechamento(), new AssyncCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        AssyncCashierValueList cashierValueList = new AssyncCashierValueList(MainActivity.this);
                        new ActionProgressDialogTask(null, cashierValueList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                passDialog.setDescription("Informe a senha do gerente PDV para continuar.");
                passDialog.show();
                break;
            case R.id.logoutMenu:
                // Ends the activity directly rather than going through onBackPressed, so freeSeats
                // is not called.
                finish();
                break;
            case R.id.extractMoney:
                passDialog = new PassDialog(this, null, new AssyncCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        AssyncProducerPass sangria = new AssyncProducerPass(MainActivity.this, data, currentEventList);
                        new ActionProgressDialogTask(null, sangria).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                passDialog.setDescription("Informe a senha do produtor para continuar.");
                passDialog.show();
                break;
            case R.id.reprint:
                passDialog = new PassDialog(this, Constants.loggedPos.getSenha_fechamento(), new AssyncCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        AssyncReprintSale reprintSale = new AssyncReprintSale(MainActivity.this);
                        // Uses the serial executor through execute(), unlike the other drawer
                        // tasks.
                        new ActionProgressDialogTask(null, reprintSale).execute();
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                passDialog.setDescription("Informe a senha do gerente para continuar.");
                passDialog.show();
                break;
            case R.id.ticketReportMenu:
                AssyncReportTicketByEvent report = new AssyncReportTicketByEvent(this);
                new ActionProgressDialogTask(null, report).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.paymntReportMenu:
                AssyncReportPaymentByEvent reportPayment = new AssyncReportPaymentByEvent(this);
                new ActionProgressDialogTask(null, reportPayment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

        }

        // The drawer closes after any item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
}
