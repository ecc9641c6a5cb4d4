/*
 * Runs a single-player ladder tournament shown as a standings table. startTournament or
 * loadSavedTournament fills the team list, onShow scrolls the table in, and each confirm starts a
 * match against the team just above the player. onMatchResult records the result as a direction,
 * and the next scroll-in animates it through onUpdate, settleScroll and applyMove, which move the
 * player one place up or down. Reaching the top wins, while a second loss in a row or a loss at
 * the bottom eliminates the player, and either ends on a message screen. Progress is saved in the
 * FSTOURNAMENT record store before each match and after each ordinary move, and deleted when the
 * tournament ends or restarts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import sports.goalenglizi.Main;

public final class TournamentScreen extends SceneAdapter {
    /**
     * Created on the first getInstance call and reused afterwards, so tournament state lasts
     * across showings of the screen.
     */
    private static TournamentScreen instance;
    /**
     * True after a loss; it picks the venue of the next match and makes a further loss end the
     * tournament.
     */
    private boolean lostLastMatch = false;
    private boolean eliminated = false;
    private Font font;
    private boolean won = false;
    /**
     * 1 after a win or draw, -1 after a loss and 0 when no move is pending; drawRow also uses it
     * as the sign of the moving row's offset.
     */
    private int direction;
    /**
     * 0 idle, 1 table scrolling in, 2 player row moving, 3 waiting for a key to play or finish, 5
     * final screen; onKeyPressed also handles 4 by scrolling again.
     */
    private volatile int phase;
    private LevelData leagueManager;
    private int playerCount;
    private int matchMinutes;
    private TeamInfo playerTeam;
    private Vector teams;
    /**
     * Screen y of the first table row; the other rows follow rowHeight apart.
     */
    private int scrollY = 0;
    /**
     * End value of scrollY for the scroll-in, set by resetScroll.
     */
    private int scrollLimit = 0;
    /**
     * How far the player's row has moved in phase 2. animStep grows by one per update and adds
     * half of itself to this offset, so the row speeds up.
     */
    private int animOffset = 0;
    private int animStep = 0;
    private int rowHeight;
    private MidiSound sound;
    private String loseMessage;
    private String winMessage;
    private Vector messageLines;


    /**
     * Whether music was enabled when the screen paused, so onHide turns it back on only in that
     * case.
     */
    private static boolean musicWasPlaying;

    public static TournamentScreen getInstance() {
        if(TournamentScreen.instance == null) {
            TournamentScreen.instance = new TournamentScreen();
        }

        return TournamentScreen.instance;
    }

    private TournamentScreen() {
        super();
        this.leagueManager = LevelData.getInstance();
        this.direction = 0;
    }

    /**
     * Screens enables RESUME_TOURNAMENT only when this is true: the store exists while a
     * tournament is saved, and a missing store throws.
     */
    public static boolean hasSavedTournament() {
        try {
            RecordStore store = RecordStore.openRecordStore("FSTOURNAMENT", false);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onShow() {
        GameScreen.getInstance().setProgress(5);
        Assets.loadMenu();
        Assets.loadStandings();
        // Read on every show, so a language chosen meanwhile applies.
        this.loseMessage = LocaleManager.getString("TOURN_LOSE");
        this.winMessage = LocaleManager.getString("TOURN_WIN");
        // Every row uses the height of the row background sheet.
        this.rowHeight =Assets.placeholderSheet.getHeight();
        // The lose sound is optional: a loading failure is dropped, and the play call in
        // settleScroll has its own catch.
        try {
            this.sound = MidiSound.createFromResource("/loose.mid");
        } catch (Exception e) {
        }

        this.font = Font.load("f1");
        this.resetScroll();
    }

    @Override
    public long getDelay() {
        return 50;
    }

    @Override
    public void onUpdate() {
        if(!Main.Paused) {
            switch(this.phase) {
                case 1: {
                    // The table moves 6 pixels up per update until it reaches scrollLimit.
                    this.scrollY -= 6;
                    if(this.scrollY <= this.scrollLimit) {
                        this.settleScroll();
                    }
                    return;
                }
                case 2: {
                    // A normal move ends after one row height, when applyMove swaps the rows. An
                    // eliminated player's row keeps sliding for 15 row heights before it is
                    // removed.
                    if(!this.eliminated) {
                        if(this.animOffset >= Assets.placeholderSheet.getHeight()) {
                            this.applyMove();
                            this.animOffset = 0;
                        }
                    }
                    else if(this.animOffset >= Assets.placeholderSheet.getHeight() * 15) {
                        this.applyMove();
                        this.animOffset = 0;
                    }

                    // With animStep starting at 0, the offsets after each update run 0, 0, 1, 2,
                    // 4, 6, 9.
                    this.animOffset += this.animStep / 2;
                    ++this.animStep;
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Music is switched off for the pause, and the previous setting is kept for onHide.
        Main.Paused = true;
        if(MidiSound.loadEnabled()) {
            TournamentScreen.musicWasPlaying = true;
        }
        else {
            TournamentScreen.musicWasPlaying = false;
        }

        MidiSound.setEnabled(false);
    }

    @Override
    public void onHide() {
        Main.Paused = false;
        if(TournamentScreen.musicWasPlaying) {
            MidiSound.setEnabled(true);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Any size other than the expected one pauses the screen, and paint then shows the
        // landscape message instead.
        Main.Paused = width != Main.MIDLET_WIDTH || height != Main.MIDLET_HEIGHT;
    }

    @Override
    public void paint(Painter painter) {
        if(!Main.Paused) {
            Main.getInstance().drawMenuBackground(painter);
            // Soft key labels are drawn only while no scroll-in or row move is running.
            if(this.phase != 1 && this.phase != 2) {
                int leftHeight = Assets.commandsSheet.getFrameHeight(0);
                Assets.commandsSheet.paint(painter, 0, GameScreen.getScreenHeight() - leftHeight, 0);
                int rightHeight = Assets.commandsSheet.getFrameHeight(1);
                int rightWidth = Assets.commandsSheet.getFrameWidth(1);
                Assets.commandsSheet.paint(painter, GameScreen.getScreenWidth() - rightWidth, GameScreen.getScreenHeight() - rightHeight, 1);
            }

            if(this.phase != 5) {
                painter.drawImage(Assets.standings, GameScreen.getScreenWidth() / 2, 6, Graphics.TOP | Graphics.HCENTER);
                // Rows are clipped to the band from y 43 down to 20 pixels above the bottom.
                painter.setClip(0, 43, GameScreen.getScreenWidth(), GameScreen.getScreenHeight() - 20 - 43);

                int playerIndex = this.teams.indexOf(this.playerTeam);
                boolean abovePlayer = true;
                for(int index = 0; index < this.teams.size(); ++index) {
                    TeamInfo team = (TeamInfo)this.teams.elementAt(index);
                    // The player's own row is skipped here; teams before it get style 1 and teams
                    // after it get style 2.
                    if(index == playerIndex) {
                        abovePlayer = false;
                    }
                    else {
                        int style;
                        if(abovePlayer) {
                            style = 1;
                        }
                        else {
                            style = 2;
                        }

                        int rowY = index * this.rowHeight + this.scrollY;
                        // A row is drawn only if part of it can fall inside the clipped band.
                        if(rowY >= 43 - this.rowHeight && rowY <= GameScreen.getScreenHeight() - 20) {
                            this.drawRow(painter, 0, rowY, team, style, index + 1);
                        }
                    }
                }

                int playerStyle;
                // Style 3 marks the player after a loss and style 0 otherwise; drawRow animates
                // only these two styles.
                if(this.lostLastMatch) {
                    playerStyle = 3;
                }
                else {
                    playerStyle = 0;
                }

                // the player's row is drawn last so it stays on top while it moves
                this.drawRow(painter, 0, playerIndex * this.rowHeight + this.scrollY, this.playerTeam, playerStyle, playerIndex + 1);
                return;
            }

            // The final screen's stadium picture is built once from the player's home through
            // leagueManager and then cached in Assets.extraImage.
            if (Assets.extraImage == null) {
                this.leagueManager.loadLevel(this.playerTeam.home, true);
                Assets.extraImage = this.leagueManager.sceneBuffer;
                this.leagueManager.reset();
            }

            painter.drawImage(Assets.extraImage, 0, 0, 0);
            if (this.won) {
                painter.drawImage(Assets.good, GameScreen.getScreenWidth() / 2, 47, Graphics.TOP | Graphics.HCENTER);
            }
            else if (this.eliminated) {
                painter.drawImage(Assets.byck, GameScreen.getScreenWidth() / 2, 47, Graphics.TOP | Graphics.HCENTER);
            }

            if(this.messageLines != null && this.messageLines.size() > 0) {
                painter.setColor(0xCCCCCC);
                // The grey box is sized to hold all message lines plus 10 pixels of margin.
                int boxHeight = this.messageLines.size() * this.font.getHeight() + 10;
                painter.fillRect(0, GameScreen.getScreenHeight() - boxHeight, GameScreen.getScreenWidth() - 1, boxHeight);
                painter.setFont(this.font);
                painter.setColor(ColorUtil.BLACK);
                painter.drawRect(0, GameScreen.getScreenHeight() - boxHeight, GameScreen.getScreenWidth() - 1, boxHeight - 1);
                // Lines are placed bottom-up: the last line ends 5 pixels above the screen bottom,
                // and each earlier line sits one font height higher.
                for(int line = this.messageLines.size() - 1; line >= 0; --line) {
                    painter.drawString((String)this.messageLines.elementAt(line), GameScreen.getScreenWidth() / 2, GameScreen.getScreenHeight() - (this.messageLines.size() - line - 1) * this.font.getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
                }
                return;
            }
        }else {

            painter.setColor(ColorUtil.WHITE);
            painter.fillRect(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());

            painter.setColor(ColorUtil.BLACK);
            // The landscape message is wrapped to two thirds of the width, then its lines are
            // centered horizontally and stacked down from the middle of the screen.
            Main.landScapeMSG = TextWrapper.wrap(null, LocaleManager.getString("LANDE_SCAPE_MSG").toUpperCase(), GameScreen.getInstance().getWidth() - GameScreen.getInstance().getWidth() / 3, font);
            for (int line = 0; line < Main.landScapeMSG.size(); line++) {
                painter.drawString(Main.landScapeMSG.elementAt(line).toString().toUpperCase(), GameScreen.getInstance().getWidth() / 2 - font.stringWidth(Main.landScapeMSG.elementAt(line).toString().toUpperCase()) / 2, GameScreen.getInstance().getHeight() / 2 + (font.getHeight() * line) - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }

        }



    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (!Main.Paused) {
            int action = SheetSprite.toGameAction(keyCode);
            if(action == -6 || action == -5) {
                switch(this.phase) {
                    // During the scroll-in, a key jumps straight to the end position.
                    case 1: {
                        this.settleScroll();
                        break;
                    }
                    case 3: {
                        // The opponent is the team one place above. The match is played at the
                        // player's home after a loss and at the opponent's home otherwise, and the
                        // tournament is saved first, so a resumed tournament returns to this step.
                        if(!this.eliminated && !this.won) {
                            int opponentIndex = this.teams.indexOf(this.playerTeam) - 1;
                            TeamInfo opponent = (TeamInfo)this.teams.elementAt(opponentIndex);
                            String home = this.lostLastMatch ? this.playerTeam.home : opponent.home;
                            this.saveTournament();
                            Main.getInstance().startStadiumMatch(this.playerTeam, opponent, home, this.playerCount, this.matchMinutes, this, false);
                            // In phase 0, updates and keys no longer act on the table until onShow
                            // scrolls it in again.
                            this.phase = 0;
                        }
                        else {
                            String message = this.won ? this.winMessage : this.loseMessage;
                            String teamHome = this.playerTeam.home;
                            // the text between the two '@' marks is replaced by the team
                            int markStart = message.indexOf("@");
                            // For example, with the message "Go @T@!" and the home Rome, markStart
                            // is 3, the delete removes "@T@", and the insert gives "Go Rome!". A
                            // message without two marks makes the delete throw.
                            this.messageLines = TextWrapper.wrap(null, new StringBuffer(message).delete(markStart, message.indexOf("@", markStart + 1) + 1).insert(markStart, teamHome).toString(), GameScreen.getScreenWidth() - 10, this.font);
                            this.phase = 5;
                        }

                        break;
                    }
                    case 4: {
                        // Plays the scroll-in again from below the screen.
                        this.resetScroll();
                        break;
                    }
                    case 5: {
                        Main.getInstance().showRootMenu(this);
                        break;
                    }
                }
            }

            // Apart from the keys above, this one leaves for the root menu in every phase.
            if(action == -7) {
                Main.getInstance().showRootMenu(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the menu assets and the lose sound, and onShow loads both again.
        Assets.unloadMenu();
        if(this.sound != null) {
            this.sound.close();
        }
        this.sound = null;
    }

    /**
     * The record layout is the one saveTournament writes: team count, player index, lost flag,
     * player count and match minutes, one byte each. Then, for each team, a length byte and that many
     * bytes for TeamInfo. Only the first record is read. Any failure leaves the earlier fields as
     * they were.
     */
    public void loadSavedTournament() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FSTOURNAMENT", false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            byte[] record = records.nextRecord();
            // The store is closed before the bytes are parsed, because the record's byte copy is
            // all that is needed.
            store.closeRecordStore();
            ByteArrayInputStream input = new ByteArrayInputStream(record);
            int teamCount = input.read();
            int playerIndex = input.read();
            this.lostLastMatch = input.read() == 1;
            this.playerCount = input.read();
            this.matchMinutes = input.read();
            this.teams = new Vector(teamCount, 0);
            for (int index = 0;index < teamCount; ++index) {
                // Each length is read as an unsigned byte, so a team entry can hold at most 255
                // bytes.
                byte[] teamData = new byte[input.read()];
                input.read(teamData);
                this.teams.addElement(new TeamInfo(teamData));
            }

            this.playerTeam = (TeamInfo)this.teams.elementAt(playerIndex);
        } catch (Exception e) {
            // The inner catch also covers a store that was never opened.
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        // The saved ladder is shown as saved: a result not yet shown is dropped with its move.
        this.direction = 0;
        this.eliminated = false;
        this.phase = 0;
    }

    
    private void saveTournament() {
        try {
            // Removing the old store first leaves a single record after addRecord, the one that
            // loadSavedTournament reads.
            RecordStore.deleteRecordStore("FSTOURNAMENT");
        } catch (RecordStoreException e) {
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FSTOURNAMENT", true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] header = new byte[5];
            // The team count, player index, player count and minutes are each cut to one byte, so
            // they must stay below 256 to load back unchanged.
            header[0] = ((byte)this.teams.size());
            header[1] = ((byte)this.teams.indexOf(this.playerTeam));
            byte lostFlag = this.lostLastMatch ? ((byte)1) : ((byte)0);

            header[2] = lostFlag;
            header[3] = ((byte)this.playerCount); 
            header[4] = ((byte)this.matchMinutes);
            output.write(header);
            for (int index = 0;index < this.teams.size(); ++index) {
                TeamInfo team = (TeamInfo)this.teams.elementAt(index);
                ByteArrayOutputStream teamBytes = new ByteArrayOutputStream();
                DataOutputStream teamOutput = new DataOutputStream(teamBytes);
                // The fields are written with DataOutputStream in this order, and on load these
                // bytes go to the TeamInfo byte-array constructor.
                teamOutput.writeUTF(team.name);
                teamOutput.writeUTF(team.home);
                teamOutput.writeUTF(team.uniform);
                teamOutput.writeInt(team.logo);
                teamOutput.writeInt(team.passSkill);
                teamOutput.writeInt(team.fightSkill);
                teamOutput.writeInt(team.accuracy);
                byte[] teamData = teamBytes.toByteArray();
                // write(int) keeps only the low 8 bits of the length, which matches the single
                // length byte read on load.
                output.write(((byte)teamData.length));
                output.write(teamData);
            }

            store.addRecord(output.toByteArray(), 0, output.size());
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    private static void deleteSavedTournament() {
        try {
            RecordStore.deleteRecordStore("FSTOURNAMENT");
        } catch (RecordStoreException e) {
        }
    }
    
    public void startTournament(TeamInfo team, int playerCount, int matchMinutes) {
        // A new tournament discards any saved one first.
        TournamentScreen.deleteSavedTournament();
        this.lostLastMatch = false;
        this.eliminated = false;
        this.won = false;
        this.direction = 0;
        this.matchMinutes = matchMinutes;
        this.playerCount = playerCount;
        this.playerTeam = team;
        Vector allTeams = this.leagueManager.getTeams();
        Vector rivals = new Vector(allTeams.size(), 1);
        TeamInfo original = null;
        int index;
        for(index = 0; index < allTeams.size(); ++index) {
            TeamInfo candidate = (TeamInfo)allTeams.elementAt(index);
            // Every league team whose home differs from the player's becomes a rival; the team
            // with the same home is the one the player replaces.
            if(candidate.home.compareTo(team.home) != 0) {
                rivals.addElement(candidate);
            }
            else {
                original = candidate;
            }
        }

        // rivals that share the player's logo or uniform take over the replaced team's
        if(original != null) {
            index = 0;
            while(true) {
                if(index >= rivals.size()) {
                    break;
                }

                TeamInfo rival = (TeamInfo)rivals.elementAt(index);
                if(rival.logo == team.logo) {
                    rival.logo = original.logo;
                }

                if(rival.uniform.compareTo(team.uniform) == 0) {
                    rival.uniform = original.uniform;
                }

                ++index;
            }
        }

        // Swaps each position with a random one; Math.abs of the remainder lies between 0 and size
        // minus 1.
        RandomSource random = new RandomSource();
        index = 0;
        while(index < rivals.size()) {
            TournamentScreen.swapElements(rivals, index, Math.abs(random.nextInt() % rivals.size()));
            ++index;
        }

        // Skills come from the TEAM entries of skills.cfg by table position after shuffling. The
        // file therefore needs at least one entry per rival, and its first entries go to the top
        // of the table.
        Vector skills = TextWrapper.parseSection("TEAM", ResourceLoader.getInstance().readText("/skills.cfg"));
        for (index = 0;index < rivals.size(); ++index) {
            TeamInfo skillSource = new TeamInfo(((String)skills.elementAt(index)));
            TeamInfo rival = (TeamInfo)rivals.elementAt(index);
            rival.passSkill = skillSource.passSkill;
            rival.fightSkill = skillSource.fightSkill;
            rival.accuracy = skillSource.accuracy;
        }
        
        this.teams = rivals;
        // The player's team is appended last, so it starts at the bottom of the table, and all
        // three of its skills are fixed at 60.
        this.teams.addElement(this.playerTeam);
        this.playerTeam.accuracy = 60;
        this.playerTeam.fightSkill = 60;
        this.playerTeam.passSkill = 60;
        this.phase = 0;
    }

    private static void swapElements(Vector vector, int first, int second) {
        Object element = vector.elementAt(first);
        vector.setElementAt(vector.elementAt(second), first);
        vector.setElementAt(element, second);
    }

    public void onMatchResult(int playerScore, int opponentScore) {
        // A draw counts as a win and moves the player up, and either one clears the loss streak.
        if(playerScore >= opponentScore) {
            this.lostLastMatch = false;
            this.direction = 1;
            return;
        }

        // a loss right after another loss, or a loss at the bottom of the table, ends the tournament
        if(this.lostLastMatch || teams.indexOf(playerTeam) == teams.size() - 1) {
            this.eliminated = true;
        }

        // The next scroll-in moves the player down one place, or removes the row when the player
        // is eliminated.
        this.direction = -1;
        this.lostLastMatch = true;

    }

    private void resetScroll() {
        this.phase = 1;
        this.scrollY = GameScreen.getScreenHeight();
        // Counts through the row below the player, unless the player is already last.
        int countTraversed = teams.indexOf(playerTeam);
        if(countTraversed < teams.size() - 1) {
            countTraversed++;
        }

        // The table stops low enough to show the player's row and the row below it, but the first
        // row never goes below y 43. With a 320-pixel screen, 30-pixel rows and the player at
        // index 8, the limit is 320 - 20 - 30 * 10 = 0. With the player at index 2 it would be
        // 180, and it is capped at 43.
        this.scrollLimit = GameScreen.getScreenHeight() - 20 - this.rowHeight * (countTraversed + 1);
        if(this.scrollLimit > 43) {
            this.scrollLimit = 43;
        }
    }

    private void settleScroll() {
        // The table snaps to its end position, whether it got there by scrolling or by a skip key.
        this.scrollY = this.scrollLimit;
        // With no result pending, the screen just waits for a key.
        if(this.direction != 1 && this.direction != -1) {
            this.phase = 3;
            return;
        }

        // A loss at the bottom has nowhere to move, so the move is applied at once without the
        // animation.
        if(this.direction == -1 && this.teams.indexOf(this.playerTeam) == this.teams.size() - 1) {
            this.applyMove();
            return;
        }

        this.phase = 2;
        this.animOffset = 0;
        this.animStep = 0;
        // Only an elimination plays the lose sound, and a missing sound or a failing play is
        // ignored.
        if(this.eliminated) {
            try {
                this.sound.play();
                return;
            } catch (Exception e) {
            }
        }

    }

    private void applyMove() {
        // Every move ends in phase 3, so the next key starts a match or shows the final message.
        this.phase = 3;
        int playerIndex = this.teams.indexOf(this.playerTeam);
        if(this.eliminated) {
            // An eliminated player's row leaves the table, and the saved tournament is deleted, so
            // hasSavedTournament then returns false.
            this.teams.removeElementAt(playerIndex);
            TournamentScreen.deleteSavedTournament();
            return;
        }

        if(this.direction == 1) {
            if(playerIndex > 0) {
                TournamentScreen.swapElements(this.teams, playerIndex, playerIndex - 1);
            }
        }else if(playerIndex < this.teams.size() - 1) {
            TournamentScreen.swapElements(this.teams, playerIndex, playerIndex + 1);
        }

        // Reaching first place wins and deletes the save; any other position is saved for
        // resuming.
        if(this.teams.indexOf(this.playerTeam) == 0) {
            this.won = true;
            TournamentScreen.deleteSavedTournament();
            return;
        }

        this.saveTournament();
    }

    private void drawRow(Painter painter, int x, int y, TeamInfo team, int style, int position) {
        int rowY = y;
        // Only the player's row moves in phase 2: up by animOffset after a win (direction 1) and
        // down after a loss.
        if(this.phase == 2 && (style == 0 || style == 3)) {
            rowY = y - this.animOffset * this.direction;
        }

        Assets.placeholderSheet.paint(painter, 0, rowY, style);
        GameImage logos = Assets.teamLogos;
        int logoSize = logos.image.getHeight();
        // the logos sit side by side in one strip, each as wide as it is high
        int logoOffset = team.logo * logoSize;
        int logoX = 29 - logoSize / 2;
        int logoY = rowY + 15 - logoSize / 2;
        // The logo is drawn only when its square touches the screen.
        if(logoX + logoSize >= 0 && logoX <= GameScreen.getScreenWidth() && logoY + logoSize >= 0 && logoY <= GameScreen.getScreenHeight()) {
            int clipX = painter.getClipX();
            int clipY = painter.getClipY();
            int clipWidth = painter.getClipWidth();
            int clipHeight = painter.getClipHeight();
            // Narrows the clip to the logo square within the current clip, so only one logo of the
            // strip shows; drawing the strip logoOffset pixels further left brings the wanted logo
            // into that square.
            painter.setClip(clipX > logoX ? clipX : logoX, clipY > logoY ? clipY : logoY,
                    logoX + logoSize > clipX + clipWidth ? clipX + clipWidth - logoX : logoSize,
                    logoY + logoSize > clipY + clipHeight ? clipY + clipHeight - logoY : logoSize);
            painter.drawImage(logos, logoX - logoOffset, logoY, Graphics.TOP | Graphics.LEFT);
            // Restores the earlier clip for the text and the rows drawn after this one.
            painter.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // Centers the text vertically in the row.
        int textOffset = (rowHeight - font.getHeight()) / 2;
        painter.setFont(font);
        // The name starts 4 pixels right of the logo, whose center is at x 29, and the 1-based
        // position is drawn at the left edge.
        painter.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, team.name, 0 + logoSize / 2 + 4 + 29, rowY + textOffset, 0, 0);
        painter.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, position + "", 1, rowY + textOffset, 0, 0);
    }



}
