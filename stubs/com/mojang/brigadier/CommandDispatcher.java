// Stand-in for Brigadier: keeps the command tree and runs typed command lines against it.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line word by word down the tree (as far as the source may go) and runs the command found. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        // Runs only the command at the first child path that parses to the end, with none of
        // Brigadier's redirects or forks.
        Command<S> command = find(root, new StringReader(input), source, args);
        return command.run(new CommandContext<>(source, input, args));
    }

    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
            return node.getCommand();
        }
        CommandSyntaxException failure = null;
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, Object> branch = new HashMap<>(args);
            try {
                child.parse(reader, branch);
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument");
            } catch (CommandSyntaxException e) {
                // A word that is not this literal is no error yet: another child may take it.
                if (!(child instanceof LiteralCommandNode)) failure = e;
                reader.setCursor(start);
                continue;
            }
            reader.skipWhitespace();
            try {
                Command<S> found = find(child, reader, source, branch);
                args.putAll(branch);
                return found;
            } catch (CommandSyntaxException e) {
                failure = e;
                reader.setCursor(start);
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
    }
}
